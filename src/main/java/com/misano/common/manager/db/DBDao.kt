/*
 * Wraps the database helper. Each write method passes its arguments straight to the helper and
 * returns its Boolean. Each read method runs a query, copies the cursor's columns as strings into
 * a String, map, ContentValues or JSON result, and closes the cursor in finally. A read that
 * throws is only logged, and whatever was gathered so far is returned, so an error, an empty
 * result and a partial result can look alike.
 */
package com.misano.common.manager.db

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class DBDao(private val beyondDBHelper: BeyondDBHelper) {
    private val tag = DBDao::class.java.simpleName

    /* ========== SAVE ========== */
    fun saveList(arrayList: ArrayList<SaveVO>): Boolean = beyondDBHelper.saveList(arrayList)
    fun saveAuto(saveVO: SaveVO, userId: String): Boolean = beyondDBHelper.saveAuto(saveVO, userId)
    fun saveListAuto(arrayList: ArrayList<SaveVO>, userId: String): Boolean = beyondDBHelper.saveListAuto(arrayList, userId)

    /* ========== EXEC ========== */
    fun execList(arrayList: ArrayList<String>): Boolean = beyondDBHelper.execList(arrayList)

    fun exec(sql: String): Boolean = beyondDBHelper.exec(sql)

    /* ========== CUSTOM ========== */
    fun delete(tableName: String, selection: String? = null, selectionArgs: Array<String>? = null): Boolean =
        beyondDBHelper.delete(tableName, selection, selectionArgs)

    fun update(saveVO: SaveVO, selection: String?, selectionArgs: Array<String>?): Boolean =
        beyondDBHelper.update(saveVO, selection, selectionArgs)

    fun updateAuto(saveVO: SaveVO, userId: String): Boolean = beyondDBHelper.updateAuto(saveVO, userId)
    fun updateListAuto(arrayList: ArrayList<SaveVO>, userId: String): Boolean = beyondDBHelper.updateListAuto(arrayList, userId)

    fun insert(saveVO: SaveVO): Boolean = beyondDBHelper.insert(saveVO)
    fun insertAuto(saveVO: SaveVO, userId: String): Boolean = beyondDBHelper.insertAuto(saveVO, userId)
    fun insertListAuto(arrayList: ArrayList<SaveVO>, userId: String): Boolean = beyondDBHelper.insertListAuto(arrayList, userId)

    /**
     * Each ContentValues is paired with the same tableName as a SaveVO, and the batch goes to the
     * helper's insertListAuto with userId, so one call writes to one table only.
     */
    fun insertListAuto(tableName: String, arrayList: ArrayList<ContentValues>, userId: String): Boolean =
        beyondDBHelper.insertListAuto(arrayList.map { SaveVO(tableName, it) } as ArrayList<SaveVO>, userId)

    /* ========== SELECT ========== */
    fun selectString(sql: String): String {
        // Stays empty when the query yields no row, when the first column is NULL, or when select
        // or a read throws.
        var str = ""
        var cursor: Cursor? = null
        try {
            cursor = beyondDBHelper.select(sql, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Keeps the last value before the first null column
                    var i = 0
                    // With a row of "a", "b", NULL, "d" the loop stops at index 2 and returns "b";
                    // a single-column query returns that column.
                    while (i < cursor.columnCount && !cursor.isNull(i)) {
                        str = cursor.getString(i)
                        i++
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        } finally {
            // Runs on success and on failure, so the cursor is closed even when a read inside the
            // try throws.
            cursor?.close()
        }
        return str
    }

    /**
     * Reads every row. selectionArgs goes to the helper's select together with the query, while
     * the other readers here always pass null, so their values must already be in the SQL text.
     */
    fun selectCVList(sql: String, selectionArgs: Array<String>? = null): ArrayList<ContentValues> {
        val arrayList = ArrayList<ContentValues>()
        var cursor: Cursor? = null
        try {
            cursor = beyondDBHelper.select(sql, selectionArgs)
            if (cursor != null) {
                // The cursor starts before the first row, so moveToNext visits row 0 first, and a
                // result with no rows leaves the list empty.
                while (cursor.moveToNext()) {
                    val contentValues = ContentValues()
                    for (i in 0 until cursor.columnCount) {
                        // NULL becomes "", so afterwards a stored empty string and a NULL look the
                        // same; numbers arrive in their string form.
                        val value = if (cursor.isNull(i)) "" else cursor.getString(i)
                        // If two columns share a name, as with two id columns from a join, the
                        // later put replaces the earlier, and the row ends up with fewer keys than
                        // columns.
                        contentValues.put(cursor.getColumnName(i), value)
                    }
                    arrayList.add(contentValues)
                }
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        } finally {
            cursor?.close()
        }
        return arrayList
    }

    /**
     * Reads only the first row; further rows are ignored, and a query with no row gives an empty
     * ContentValues.
     */
    fun selectCVMap(sql: String): ContentValues {
        val contentValues = ContentValues()
        var cursor: Cursor? = null
        try {
            cursor = beyondDBHelper.select(sql, null)
            if (cursor != null && cursor.moveToNext()) {
                for (i in 0 until cursor.columnCount) {
                    val value = if (cursor.isNull(i)) "" else cursor.getString(i)
                    contentValues.put(cursor.getColumnName(i), value)
                }
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        } finally {
            cursor?.close()
        }
        return contentValues
    }

    fun selectMap(sql: String): HashMap<String, String> {
        val hashmap = HashMap<String, String>()
        var cursor: Cursor? = null
        try {
            cursor = beyondDBHelper.select(sql, null)
            if (cursor != null && cursor.moveToNext()) {
                for (i in 0 until cursor.columnCount) {
                    val value = if (cursor.isNull(i)) "" else cursor.getString(i)
                    hashmap[cursor.getColumnName(i)] = value
                }
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        } finally {
            cursor?.close()
        }
        return hashmap
    }

    /**
     * Builds one HashMap per row, kept in cursor order; NULLs and duplicate names behave as in
     * selectCVList.
     */
    fun selectList(sql: String): ArrayList<HashMap<String, String>> {
        val arrayList = ArrayList<HashMap<String, String>>()
        var cursor: Cursor? = null
        try {
            cursor = beyondDBHelper.select(sql, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val hashmap = HashMap<String, String>()
                    for (i in 0 until cursor.columnCount) {
                        val value = if (cursor.isNull(i)) "" else cursor.getString(i)
                        hashmap[cursor.getColumnName(i)] = value
                    }
                    arrayList.add(hashmap)
                }
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        } finally {
            cursor?.close()
        }
        return arrayList
    }

    /**
     * Values are put as strings, so a numeric column appears as "12", not 12, and NULL appears as
     * "" rather than JSONObject.NULL.
     */
    fun selectListJSON(sql: String): ArrayList<JSONObject> {
        val arrayList = ArrayList<JSONObject>()
        var cursor: Cursor? = null
        try {
            cursor = beyondDBHelper.select(sql, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val jsonObject = JSONObject()
                    for (i in 0 until cursor.columnCount) {
                        val value = if (cursor.isNull(i)) "" else cursor.getString(i)
                        jsonObject.put(cursor.getColumnName(i), value)
                    }
                    arrayList.add(jsonObject)
                }
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        } finally {
            cursor?.close()
        }
        return arrayList
    }

    /**
     * Builds the same objects as selectListJSON but appends them to a JSONArray; a throw midway
     * leaves the rows already added in the returned array.
     */
    fun selectListJSONArray(sql: String): JSONArray {
        val jsonArray = JSONArray()
        var cursor: Cursor? = null
        try {
            cursor = beyondDBHelper.select(sql, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val jsonObject = JSONObject()
                    for (i in 0 until cursor.columnCount) {
                        val value = if (cursor.isNull(i)) "" else cursor.getString(i)
                        jsonObject.put(cursor.getColumnName(i), value)
                    }
                    jsonArray.put(jsonObject)
                }
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        } finally {
            cursor?.close()
        }
        return jsonArray
    }
}

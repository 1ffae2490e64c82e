/*
 * Wraps the app's SQLite database: it creates four tables on first open and offers select, insert,
 * update, delete, raw SQL and save (insert-or-update) helpers. Callers get the helper through
 * getInstance, which keeps one cached instance in the companion object for the most recently
 * requested database name. Data arrives as SaveVO objects carrying a table name and ContentValues.
 * The Auto variants first stamp the date and user columns that TableInfo.getTableExtra lists, and
 * the update and save paths take their WHERE clause and arguments from DBSql. List variants run in
 * one transaction that is marked successful only when every item succeeds, so one failure rolls
 * back the whole batch, and most failures are logged and returned as false or null.
 */
package com.misano.common.manager.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.misano.common.util.obj.DateFormat

/**
 * BeyondDBHelper
 * <pre>
 *
 * OVERVIEW : SQLiteOpenHelper 상속받은 Class
 *
 * </pre>
 *
 */
class BeyondDBHelper (context: Context, databaseName: String = "BeyondT.db", databaseVersion: Int = DATABASE_VERSION) : SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
    /**
     * tag is the class's simple name and is the tag for every Log.e call below.
     */
    private val tag = BeyondDBHelper::class.java.simpleName

    companion object {
        // Database Info
        private var DB_NAME = ""
        /**
         * Default name used by getInstance; the constructor's own default is "BeyondT.db", so
         * constructing the class directly without a name opens a different file than
         * getInstance(context).
         */
        private const val DATABASE_NAME = "BeyondTUBE2.db"

        // Database Version
        private const val DATABASE_VERSION = 1

        // Table Create Statements
        // Play List table create statement
        private const val SQL_CREATE_YT_PLAYLIST =
            "CREATE TABLE YT_PLAYLIST (" +
                "YP_IDX INTEGER PRIMARY KEY AUTOINCREMENT," +
                "YP_VIDEO_ID TEXT," +
                "YP_TITLE TEXT," +
                "YP_THUMBNAIL TEXT," +
                "YP_USEYN TEXT DEFAULT 'Y'," +
                "YP_INDT TEXT," +
                "YP_INID TEXT," +
                "YP_UPDT TEXT," +
                "YP_UPID TEXT )"

        // Save Info table create statement
        private const val SQL_CREATE_YT_SAVE_INFO =
            "CREATE TABLE YT_SAVE_INFO (" +
                "YI_IDX INTEGER PRIMARY KEY," +
                "YI_NAME TEXT," +
                "YI_USEYN TEXT DEFAULT 'Y'," +
                "YI_INDT TEXT," +
                "YI_INID TEXT," +
                "YI_UPDT TEXT," +
                "YI_UPID TEXT )"

        // Save List table create statement
        private const val SQL_CREATE_YT_SAVE_LIST =
            "CREATE TABLE YT_SAVE_LIST (" +
                "YL_INFO_IDX INTEGER," +
                "YL_SEQ INTEGER," +
                "YL_VIDEO_ID TEXT," +
                "YL_TITLE TEXT," +
                "YL_THUMBNAIL TEXT," +
                "YL_USEYN TEXT DEFAULT 'Y'," +
                "YL_INDT TEXT," +
                "YL_INID TEXT," +
                "YL_UPDT TEXT," +
                "YL_UPID TEXT," +
                "PRIMARY KEY (YL_INFO_IDX, YL_SEQ))"

        // Offline save List table create statement
        private const val SQL_CREATE_YT_OFFLINE =
            "CREATE TABLE YT_OFFLINE (" +
                "YO_IDX INTEGER PRIMARY KEY AUTOINCREMENT," +
                "YO_VIDEO_ID TEXT," +
                "YO_TITLE TEXT," +
                "YO_USEYN TEXT DEFAULT 'Y'," +
                "YO_INDT TEXT," +
                "YO_INID TEXT," +
                "YO_UPDT TEXT," +
                "YO_UPID TEXT )"

        // Delete table
        private const val SQL_DROP_YT_PLAYLIST = "DROP TABLE IF EXISTS YT_PLAYLIST"
        private const val SQL_DROP_YT_SAVE_INFO = "DROP TABLE IF EXISTS YT_SAVE_INFO"
        private const val SQL_DROP_YT_SAVE_LIST = "DROP TABLE IF EXISTS YT_SAVE_LIST"
        private const val SQL_DROP_YT_OFFLINE =   "DROP TABLE IF EXISTS YT_OFFLINE"

        /**
         * Cached helper handed out by getInstance; it is replaced whenever a different database
         * name is requested.
         */
        private var instance: BeyondDBHelper? = null

        /**
         * BeyondDBHelper 호출 함수
         *
         * @param context Context
         * @param databaseName Database 이름
         * @param databaseVersion Database Version
         *
         * @return DBA 객체
         */
        fun getInstance(context: Context, databaseName: String = DATABASE_NAME, databaseVersion: Int = DATABASE_VERSION): BeyondDBHelper {
            // A new helper is built on the first call and whenever databaseName differs from the
            // name stored in DB_NAME; a repeat request for the same name returns the cached object
            // and ignores databaseVersion. Example: two getInstance(ctx) calls share one helper
            // for "BeyondTUBE2.db", a later getInstance(ctx, "other.db") replaces it, and asking
            // for the default again builds yet another helper.
            if (instance == null || DB_NAME != databaseName) {
                instance = BeyondDBHelper(context, databaseName, databaseVersion)
                DB_NAME = databaseName
            }
            // instance was set just above when it was null, so !! only satisfies the nullable type.
            return instance!!
        }
    }

    /**
     * onCreate Override
     */
    override fun onCreate(db: SQLiteDatabase) {
        // SQLiteOpenHelper calls onCreate only when the database file has no schema yet, on the
        // first readableDatabase or writableDatabase access, so the four tables are created once
        // per file.
        createTables(db)
    }

    /**
     * onUpgrade Override
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
    * onDowngrade Override
    */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
    /**
     * <pre>
     *
     * OVERVIEW : DB Select
     *
     * </pre>
     *
     * @param sql Select Query String
     * @param selectionArgs String Array
     * @return Cursor
     */
    fun select(sql: String, selectionArgs: Array<String>?): Cursor? {
        // Returns null when rawQuery throws SQLiteException, so callers must null-check; a
        // non-null cursor is owned by the caller, who must close it. selectionArgs are bound to
        // the ? placeholders in order.
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.rawQuery(sql, selectionArgs)
        } catch (e: SQLiteException) {
            Log.e(tag, e.toString())
        }
        return cursor
    }

    /**
     * DB Insert
     *
     * @param saveVO TABLE_NAME :: Insert한 데이터를 입력하고자 하는 Table, CONTENT_VALUE :: Insert할 데이터
     * @return 성공여부
     */
    fun insert(saveVO: SaveVO): Boolean {
        var returnVal = true

        val tableName = saveVO.tableName
        val contentValue: ContentValues = saveVO.contentValues
        try {
            // insertOrThrow throws on constraint violations or other SQLite errors instead of
            // returning -1, and the catch turns that into false; the new row id is discarded.
            writableDatabase.insertOrThrow(tableName, null, contentValue)
        } catch (e: SQLiteException) {
            Log.e(tag, e.toString())
            returnVal = false
        }
        return returnVal
    }

    /**
     * DB Insert saveAuto
     *
     * @param saveVO TABLE_NAME :: Insert한 데이터를 입력하고자 하는 Table, CONTENT_VALUE :: Insert할 데이터
     * @return 성공여부
     */
    fun insertAuto(saveVO: SaveVO, userId: String): Boolean {
        var returnVal = true

        val tableName = saveVO.tableName
        val contentValue: ContentValues = saveVO.contentValues
        val sysdate = DateFormat.getSysdate()
        try {
            // Stamps the columns TableInfo.getTableExtra lists for this table: each key is matched
            // by substring against the four markers in this order and gets a value only for its
            // first match. Insert-date and update-date keys both get the same sysdate, and
            // insert-id and update-id keys get userId; keys matching no marker are left alone.
            for (key in TableInfo.getTableExtra(tableName)) {
                if (key.indexOf(TableInfo.getIndt()) != -1) {
                    contentValue.put(key, sysdate)
                } else if (key.indexOf(TableInfo.getInid()) != -1) {
                    contentValue.put(key, userId)
                } else if (key.indexOf(TableInfo.getUpdt()) != -1) {
                    contentValue.put(key, sysdate)
                } else if (key.indexOf(TableInfo.getUpid()) != -1) {
                    contentValue.put(key, userId)
                }
            }

            writableDatabase.insertOrThrow(tableName, null, contentValue)
        } catch (e: SQLiteException) {
            Log.e(tag, e.toString())
            returnVal = false
        }
        return returnVal
    }

    /**
    * DB Insert saveListAuto
    *
    * @param arrayList TABLE_NAME :: Insert한 데이터를 입력하고자 하는 Table, CONTENT_VALUE :: Insert할 데이터
    * @return 성공여부
    */
    fun insertListAuto(arrayList: ArrayList<SaveVO>, userId: String): Boolean {
        // db is declared outside try so finally can end the transaction; ending it without
        // setTransactionSuccessful rolls back every insert made so far, so one failing item leaves
        // no rows from the batch.
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            for (saveVO in arrayList) {
                val tableName = saveVO.tableName
                val contentValue = saveVO.contentValues
                // sysdate is read once per item, so items in one batch can carry different
                // timestamps.
                val sysdate = DateFormat.getSysdate()
                for (key in TableInfo.getTableExtra(tableName)) {
                    if (key.indexOf(TableInfo.getIndt()) != -1) {
                        contentValue.put(key, sysdate)
                    } else if (key.indexOf(TableInfo.getInid()) != -1) {
                        contentValue.put(key, userId)
                    } else if (key.indexOf(TableInfo.getUpdt()) != -1) {
                        contentValue.put(key, sysdate)
                    } else if (key.indexOf(TableInfo.getUpid()) != -1) {
                        contentValue.put(key, userId)
                    }
                }
                db.insertOrThrow(tableName, null, contentValue)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // Any Exception, not only SQLiteException, fails the batch; finally still runs after
            // this return and rolls the transaction back.
            Log.e(tag, e.toString())
            return false
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
        return true
    }

    /**
     * DB Method :: DELETE
     *
     * @param tableName :: DELETE한 데이터를 삭제하고자 하는 Table
     * @param selection :: 조건절
     * @param selectionArgs :: WHERE절에 쓰이는 파라미터
     * @return 성공여부
     */
    fun delete(tableName: String, selection: String?, selectionArgs: Array<String>?): Boolean {
        var returnVal = false
        try {
            // A null selection deletes every row in the table.
            val rows = writableDatabase.delete(tableName, selection, selectionArgs)
            // Zero deleted rows also gives false, so for the caller "nothing matched" looks the
            // same as an error.
            returnVal = rows != 0
        } catch (e: SQLiteException) {
            Log.e(tag, e.toString())
        } catch (e: Throwable) {
            Log.e(tag, e.toString())
        }
        return returnVal
    }

    /**
     * DB Update
     *
     * @param saveVO TABLE_NAME :: Update한 데이터를 입력하고자 하는 Table, CONTENT_VALUE :: Update할 데이터
     * @param selection :: 조건절
     * @param selectionArgs :: WHERE절에 쓰이는 파라미터
     * @return 성공여부
     */
    fun update(saveVO: SaveVO, selection: String?, selectionArgs: Array<String>?): Boolean {
        var returnVal = false

        val TABLE_NAME = saveVO.tableName
        val CONTENT_VALUE: ContentValues = saveVO.contentValues
        try {
            // A null selection updates every row; a selection matching several rows updates them
            // all and still returns true, while zero matched rows returns false.
            val rows = writableDatabase.update(TABLE_NAME, CONTENT_VALUE, selection, selectionArgs)
            returnVal = rows != 0
        } catch (e: SQLiteException) {
            Log.e(tag, e.toString())
        }
        return returnVal
    }

    /**
     * DB Update saveAuto
     *
     * @param saveVO TABLE_NAME :: Insert한 데이터를 입력하고자 하는 Table, CONTENT_VALUE :: Insert할 데이터
     * @return 성공여부
     */
    fun updateAuto(saveVO: SaveVO, userId: String): Boolean {
        var returnVal = false

        val tableName = saveVO.tableName
        val contentValue: ContentValues = saveVO.contentValues
        val sysdate = DateFormat.getSysdate()
        try {
            // Only the update-date and update-id columns are stamped, so the stored insert-date
            // and insert-id stay as they were.
            for (key in TableInfo.getTableExtra(tableName)) {
                if (key.indexOf(TableInfo.getUpdt()) != -1) {
                    contentValue.put(key, sysdate)
                } else if (key.indexOf(TableInfo.getUpid()) != -1) {
                    contentValue.put(key, userId)
                }
            }
            // The WHERE clause and its arguments are built by DBSql from the table name and
            // contentValue, so contentValue must hold whatever key values DBSql reads for that
            // table.
            val whereStr = DBSql.getSelectionKey(tableName)
            val argumentValue = DBSql.getArgsKey(tableName, contentValue)
            val rows = writableDatabase.update(tableName, contentValue, whereStr, argumentValue)
            returnVal = rows != 0
        } catch (e: SQLiteException) {
            Log.e(tag, e.toString())
        }
        return returnVal
    }

    /**
     * DB Update saveListAuto
     *
     * @param arrayList TABLE_NAME :: Insert한 데이터를 입력하고자 하는 Table, CONTENT_VALUE :: Insert할 데이터
     * @return 성공여부
     */
    fun updateListAuto(arrayList: ArrayList<SaveVO>, userId: String): Boolean {
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            // returnVal records whether every item's update touched at least one row.
            var returnVal = true
            for (saveVO in arrayList) {
                val tableName = saveVO.tableName
                val contentValue = saveVO.contentValues
                val sysdate = DateFormat.getSysdate()

                for (key in TableInfo.getTableExtra(tableName)) {
                    if (key.indexOf(TableInfo.getUpdt()) != -1) {
                        contentValue.put(key, sysdate)
                    } else if (key.indexOf(TableInfo.getUpid()) != -1) {
                        contentValue.put(key, userId)
                    }
                }

                val whereStr = DBSql.getSelectionKey(tableName)
                val argumentValue = DBSql.getArgsKey(tableName, contentValue)
                val rows = db.update(tableName, contentValue, whereStr, argumentValue)
                // The first item whose update touches no row ends the loop; the transaction is
                // then not marked successful, so updates already made for earlier items roll back.
                if (rows == 0) {
                    returnVal = false
                    break
                }
            }
            if (returnVal) {
                db.setTransactionSuccessful()
            }
            // finally still ends the transaction after this return, committing only when
            // setTransactionSuccessful ran.
            return returnVal
        } catch (e: Exception) {
            Log.e(tag, e.toString())
            return false
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
    }

    /**
    * DB SQL 실행
    * @param sql 실행할 SQL
    * @return 성공여부
    */
    fun exec(sql: String): Boolean {
        var returnVal = true
        try {
            // execSQL runs one statement that returns no rows; a failing statement is logged and
            // reported as false.
            writableDatabase.execSQL(sql)
        } catch (e: SQLiteException) {
            Log.e(tag, e.toString())
            returnVal = false
        }
        return returnVal
    }

    /**
    * DB SQL List 실행
    * @param arrayList 실행할 SQL List
    * @return 성공여부
    */
    fun execList(arrayList: java.util.ArrayList<String>): Boolean {
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            // Statements run in list order inside one transaction, and a SQLiteException from any
            // of them rolls back all earlier ones. Other exception types are not caught and
            // propagate after finally has ended the transaction, which then rolls back. An empty
            // list commits nothing and returns true.
            for (sql in arrayList) {
                db.execSQL(sql)
            }
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Log.e(tag, e.toString())
            return false
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
        return true
    }

    /**
    * DB Save
    * @param saveVO select where key
    * @param userId 입력/수정자 ID
    * @return 성공여부
    */
    fun saveAuto(saveVO: SaveVO, userId: String): Boolean {
        var returnVal = true

        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()

            val tableName = saveVO.tableName
            val contentValue: ContentValues = saveVO.contentValues
            val sysdate = DateFormat.getSysdate()

            // The count and the following insert or update share one transaction, so a failed
            // write leaves nothing committed.
            val rowCnt = getRowCnt(db, tableName, contentValue)

            // rowCnt picks the branch: 0 inserts with all four stamp columns set, 1 updates with
            // only the update columns set and needs exactly one changed row, and anything else
            // (two or more key matches, or -1 when the count query returned no row) gives false.
            // Example: a key that already matches one row takes the update path and keeps its
            // stored insert date and id.
            if (rowCnt == 0) {
                for (key in TableInfo.getTableExtra(tableName)) {
                    if (key.indexOf(TableInfo.getIndt()) != -1) {
                        contentValue.put(key, sysdate)
                    } else if (key.indexOf(TableInfo.getInid()) != -1) {
                        contentValue.put(key, userId)
                    } else if (key.indexOf(TableInfo.getUpdt()) != -1) {
                        contentValue.put(key, sysdate)
                    } else if (key.indexOf(TableInfo.getUpid()) != -1) {
                        contentValue.put(key, userId)
                    }
                }
                db.insertOrThrow(tableName, null, contentValue)

            } else if (rowCnt == 1) {
                for (key in TableInfo.getTableExtra(tableName)) {
                    if (key.indexOf(TableInfo.getUpdt()) != -1) {
                        contentValue.put(key, sysdate)
                    } else if (key.indexOf(TableInfo.getUpid()) != -1) {
                        contentValue.put(key, userId)
                    }
                }
                val whereStr = DBSql.getSelectionKey(tableName)
                val argumentValue = DBSql.getArgsKey(tableName, contentValue)

                val rows = db.update(tableName, contentValue, whereStr, argumentValue)
                if (rows != 1) {
                    returnVal = false
                }

            } else {
                returnVal = false
            }
            if (returnVal) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
            returnVal = false
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
        return returnVal
    }

    /**
    * DB Save List
    * @param arrayList 저장구분자 List
    * @return 성공여부
    */
    fun saveList(arrayList: java.util.ArrayList<SaveVO>): Boolean {
        var returnVal = true

        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            // Same insert-or-update rule as saveAuto but without stamping any columns; the first
            // item whose count is not 0 or 1, or whose update changes other than one row, stops
            // the loop and rolls back every item.
            for (saveData in arrayList) {
                val tableName = saveData.tableName
                val contentValues = saveData.contentValues
                val rowCnt = getRowCnt(db, tableName, contentValues)
                if (rowCnt == 0) {
                    db.insertOrThrow(tableName, null, contentValues)
                } else if (rowCnt == 1) {
                    val argumentValue = DBSql.getArgsKey(tableName, contentValues)
                    val whereStr = DBSql.getSelectionKey(tableName)
                    val rows = db.update(tableName, contentValues, whereStr, argumentValue)
                    if (rows != 1) {
                        returnVal = false
                        break
                    }
                } else {
                    returnVal = false
                    break
                }
            }
            if (returnVal) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
            returnVal = false
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
        return returnVal
    }

    /**
    * DB Save List saveListAuto
    * @param arrayList TABLE_NAME :: Insert한 데이터를 입력하고자 하는 Table, CONTENT_VALUE :: Insert할 데이터
    * @return 성공여부
    */
    fun saveListAuto(arrayList: ArrayList<SaveVO>, userId: String): Boolean {
        var returnVal = true

        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            for (saveVO in arrayList) {
                val tableName = saveVO.tableName
                val contentValues = saveVO.contentValues
                // sysdate is taken per item, so each item's stamps can differ from the others in
                // the batch.
                val sysdate = DateFormat.getSysdate()

                val rowCnt = getRowCnt(db, tableName, contentValues)

                // Per item, a count of 0 inserts with insert and update columns stamped, 1 updates
                // with only update columns stamped and must change exactly one row, and any other
                // count stops the loop; any stop or exception rolls back the whole list.
                if (rowCnt == 0) {
                    for (key in TableInfo.getTableExtra(tableName)) {
                        if (key.indexOf(TableInfo.getIndt()) != -1) {
                            contentValues.put(key, sysdate)
                        } else if (key.indexOf(TableInfo.getInid()) != -1) {
                            contentValues.put(key, userId)
                        } else if (key.indexOf(TableInfo.getUpdt()) != -1) {
                            contentValues.put(key, sysdate)
                        } else if (key.indexOf(TableInfo.getUpid()) != -1) {
                            contentValues.put(key, userId)
                        }
                    }
                    db.insertOrThrow(tableName, null, contentValues)
                } else if (rowCnt == 1) {
                    for (key in TableInfo.getTableExtra(tableName)) {
                        if (key.indexOf(TableInfo.getUpdt()) != -1) {
                            contentValues.put(key, sysdate)
                        } else if (key.indexOf(TableInfo.getUpid()) != -1) {
                            contentValues.put(key, userId)
                        }
                    }
                    val argumentValue = DBSql.getArgsKey(tableName, contentValues)
                    val whereStr = DBSql.getSelectionKey(tableName)
                    val rows = db.update(tableName, contentValues, whereStr, argumentValue)
                    if (rows != 1) {
                        returnVal = false
                        break
                    }
                } else {
                    returnVal = false
                    break
                }
            }
            if (returnVal) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e(tag, e.toString())
            returnVal = false
            e.printStackTrace()
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
        return returnVal
    }

    /**
    * cursor to CV Single
    */
    private fun cursorToCV(cursor: Cursor): ContentValues {
        // Takes the first row read by cursorToCVList; the cursor must have at least one remaining
        // row, or indexing the empty list throws IndexOutOfBoundsException.
        return cursorToCVList(cursor)[0]
    }

    /**
    * cursor to CV List
    */
    private fun cursorToCVList(cursor: Cursor): java.util.ArrayList<ContentValues> {
        val cvList = java.util.ArrayList<ContentValues>()

        // Reads from the cursor's current position onward: a fresh cursor at position -1 yields
        // all rows, while one already moved yields only the rest. The cursor is not closed here.
        while (cursor.moveToNext()) {
            val cv = ContentValues()
            for (i in 0 until cursor.columnCount) {
                // Every column is stored as a String through getString and SQL NULL becomes an
                // empty string, so callers cannot tell NULL from empty text.
                val value = if (cursor.isNull(i)) "" else cursor.getString(i)
                cv.put(cursor.getColumnName(i), value)
            }
            cvList.add(cv)
        }
        return cvList
    }

    /**
    * 해당 데이터 존재유무 Row Count
    */
    private fun getRowCnt(db: SQLiteDatabase, tableName: String, contentValue: ContentValues): Int {
        // Counts rows matching the table's key by running DBSql.getCntSql with arguments built
        // from contentValue; the SQL must return its count in a column named CNT.
        val argumentValue = DBSql.getArgsKey(tableName, contentValue)
        val cursor = db.rawQuery(DBSql.getCntSql(tableName), argumentValue)

        // cnt stays -1 when the query returns no row; when it returns several, the loop keeps the
        // last CNT value. Callers treat -1 like any count other than 0 or 1, as a failure.
        var cnt = -1
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                cnt = cursor.getInt(cursor.getColumnIndex("CNT"))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return cnt
    }

    /**
     * YT_PLAYLIST and YT_OFFLINE use AUTOINCREMENT, so SQLite never reuses their ids;
     * YT_SAVE_INFO's INTEGER PRIMARY KEY is assigned by SQLite when inserted without a value;
     * YT_SAVE_LIST is keyed by the pair (YL_INFO_IDX, YL_SEQ), so inserting an existing pair makes
     * insertOrThrow throw. Each USEYN column defaults to 'Y'.
     */
    private fun createTables(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_YT_PLAYLIST)
        db.execSQL(SQL_CREATE_YT_SAVE_INFO)
        db.execSQL(SQL_CREATE_YT_SAVE_LIST)
        db.execSQL(SQL_CREATE_YT_OFFLINE)
    }

    /**
     * Each drop uses IF EXISTS, so a missing table does not raise an error; createTables
     * afterwards would rebuild an empty schema.
     */
    private fun dropTables(db: SQLiteDatabase) {
        db.execSQL(SQL_DROP_YT_PLAYLIST)
        db.execSQL(SQL_DROP_YT_SAVE_INFO)
        db.execSQL(SQL_DROP_YT_SAVE_LIST)
        db.execSQL(SQL_DROP_YT_OFFLINE)
    }

}

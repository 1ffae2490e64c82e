/*
 * Checks DBDao against the app database. The tests cover saving by key with audit columns, plain
 * insert, update, delete and select, transactional batches, and the quoting in DBSql's count
 * query. Each test starts on emptied tables, because AppTest deletes them before every test. info
 * and item build SaveVO rows for YT_SAVE_INFO and YT_SAVE_LIST.
 */
package com.misano.beyondtube2

import android.content.ContentValues
import com.misano.common.manager.db.DBSql
import com.misano.common.manager.db.SaveVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DatabaseTest : AppTest() {

    private fun info(idx: Int, name: String) = SaveVO("YT_SAVE_INFO", ContentValues().apply { put("YI_IDX", idx); put("YI_NAME", name) })
    private fun item(info: Int, seq: Int, id: String) =
            SaveVO("YT_SAVE_LIST", ContentValues().apply { put("YL_INFO_IDX", info); put("YL_SEQ", seq); put("YL_VIDEO_ID", id) })

    @Test
    fun saveInsertsThenUpdatesByKeyWithAuditColumns() {
        assertTrue(dao.saveAuto(info(1, "Morning"), "tester"))
        val inserted = dao.selectCVMap("select * from YT_SAVE_INFO where YI_IDX = 1")
        assertEquals("Morning", inserted.getAsString("YI_NAME"))
        assertEquals("tester", inserted.getAsString("YI_INID"))
        // On insert, saveAuto fills YI_INID, YI_INDT and YI_USEYN itself. Only the date's length
        // is checked, since its value depends on the clock.
        assertEquals(14, inserted.getAsString("YI_INDT").length)
        assertEquals("Y", inserted.getAsString("YI_USEYN"))

        assertTrue(dao.saveAuto(info(1, "Evening"), "editor"))
        val updated = dao.selectMap("select * from YT_SAVE_INFO")
        assertEquals("Evening", updated["YI_NAME"])
        // The second save updates row 1 in place: the insert id stays, the new caller goes into
        // YI_UPID, and the row count stays 1.
        assertEquals("tester", updated["YI_INID"])
        assertEquals("editor", updated["YI_UPID"])
        assertEquals("1", dao.selectString("select count(*) from YT_SAVE_INFO"))

        // a list keyed on two columns: the second save of (1, 1) updates it
        assertTrue(dao.saveListAuto(arrayListOf(item(1, 1, "a"), item(1, 2, "b"), item(1, 1, "c")), "SYSTEM"))
        // Rows (1,1,a) and (1,2,b) are inserted, and then (1,1,c) overwrites the first, so the
        // list reads back as c then b.
        assertEquals(listOf("c", "b"), dao.selectList(DBSql.getYtSaveList(ContentValues().apply { put("infoIdx", 1) })).map { it["YP_VIDEO_ID"] })
    }

    @Test
    fun insertUpdateDeleteAndSelect() {
        assertTrue(dao.insert(info(5, "Five")))
        // A second insert with an existing key returns false instead of throwing.
        assertFalse(dao.insert(info(5, "Again")))
        assertTrue(dao.insertListAuto("YT_PLAYLIST", arrayListOf(ContentValues().apply { put("YP_VIDEO_ID", "v1"); put("YP_TITLE", "One") }), "SYSTEM"))
        val row = dao.selectCVList(DBSql.selectYtPlaylist())[0]
        // A column the row leaves out reads back as an empty string, and the audit id is the user
        // passed in.
        assertEquals("", row.getAsString("YP_THUMBNAIL"))
        assertEquals("SYSTEM", row.getAsString("YP_INID"))

        assertTrue(dao.update(SaveVO("YT_SAVE_INFO", ContentValues().apply { put("YI_NAME", "Renamed") }), "YI_IDX = ?", arrayOf("5")))
        // An update that matches no row returns false.
        assertFalse(dao.update(SaveVO("YT_SAVE_INFO", ContentValues().apply { put("YI_NAME", "None") }), "YI_IDX = ?", arrayOf("6")))
        assertEquals("Renamed", dao.selectListJSON(DBSql.getYtSaveInfo())[0].getString("YI_NAME"))
        assertEquals(1, dao.selectListJSONArray(DBSql.getYtSaveInfo()).length())
        // The next index is one past the highest: with row 5 present it is 6, and on the emptied
        // table below it is 1.
        assertEquals("6", dao.selectString(DBSql.getYtSaveInfoNewIdx()))

        // Deleting a key that is absent returns false.
        assertFalse(dao.delete("YT_SAVE_INFO", "YI_IDX = ?", arrayOf("6")))
        assertTrue(dao.delete("YT_SAVE_INFO", "YI_IDX = ?", arrayOf("5")))
        assertEquals("1", dao.selectString(DBSql.getYtSaveInfoNewIdx()))

        // several statements run in one transaction: one bad statement undoes them all
        assertFalse(dao.execList(arrayListOf("insert into YT_OFFLINE (YO_TITLE) values ('x')", "insert into NO_TABLE values (1)")))
        assertEquals("0", dao.selectString("select count(*) from YT_OFFLINE"))
        assertTrue(dao.exec("insert into YT_OFFLINE (YO_TITLE) values ('x')"))
        assertEquals(listOf("x"), dao.selectCVList(DBSql.getYtOffline()).map { it.getAsString("YO_TITLE") })
    }

    @Test
    fun countSqlQuotesTheDate() {
        // The single quote in the date is doubled inside the literal, so the query still runs and
        // counts no rows in the empty table.
        assertEquals("select  count(*) CNT from    YT_PLAYLIST where   1=1         and YP_UPDT > 'x''y' ",
                DBSql.getTableCntSql("YT_PLAYLIST", "x'y"))
        assertEquals("0", dao.selectString(DBSql.getTableCntSql("YT_PLAYLIST", "x'y")))
    }
}

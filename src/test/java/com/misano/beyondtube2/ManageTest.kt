/*
 * Drives the playlist manager screen through its buttons and checks the saved-playlist tables, the
 * current index kept in preferences, the rows shown, and the popup level counter. Each test seeds
 * YT_PLAYLIST or YT_SAVE_INFO through dao and opens screens with start or from the main footer.
 * Every confirm popup is answered with confirm, which clicks a button in the ActivityAlert the
 * screen started and feeds its result back. The assertions only hold if each confirm follows the
 * click that opened it. The query helpers order by their index or sequence column, so their lists
 * compare in order.
 */
package com.misano.beyondtube2

import android.content.ContentValues
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.misano.beyondtube2.activity.MainActivity
import com.misano.beyondtube2.activity.popup.ActivityAlert
import com.misano.beyondtube2.activity.screen.ManageActivity
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.util.obj.EtcUtil
import com.misano.common.util.obj.PopupStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ManageTest : AppTest() {

    /**
     * Replaces the whole current playlist with one row per id, in the order given; clearing first
     * lets a test change the current playlist partway through, as before a save over or an open.
     */
    private fun setPlaylist(vararg ids: String) {
        dao.delete("YT_PLAYLIST")
        val rows = ArrayList<ContentValues>()
        for (id in ids) rows.add(ContentValues().apply {
            put("YP_VIDEO_ID", id); put("YP_TITLE", "Video $id"); put("YP_THUMBNAIL", "${startYouTube().rootUrl}vi/$id/mqdefault.jpg")
        })
        dao.insertListAuto("YT_PLAYLIST", rows, "SYSTEM")
    }

    /**
     * Maps each row of the query to the string in one column, keeping the order the SQL asks for.
     */
    private fun ids(sql: String, column: String) = dao.selectCVList(sql).map { EtcUtil.getCVStr(it, column) }
    private fun playlist() = ids("select YP_VIDEO_ID from YT_PLAYLIST order by YP_IDX", "YP_VIDEO_ID")
    /**
     * Video ids saved under one YT_SAVE_INFO index, in their saved sequence.
     */
    private fun saved(infoIdx: Int) = ids("select YL_VIDEO_ID from YT_SAVE_LIST where YL_INFO_IDX = $infoIdx order by YL_SEQ", "YL_VIDEO_ID")
    private fun names() = ids("select YI_NAME from YT_SAVE_INFO order by YI_IDX", "YI_NAME")
    /**
     * The index of the saved playlist the app counts as current; the tests expect -1 once none is.
     */
    private fun current() = SharedPrefUtil.getCurrentInfoIdx(pref)
    private fun ManageActivity.rows() = findViewById<RecyclerView>(R.id.view_manage_list)

    /** Answers the confirm popup that `from` opened, and hands its result back. */
    private fun confirm(from: android.app.Activity, yes: Boolean = true) {
        // With yes false the cancel button is pressed instead, and the screen should then change
        // nothing, as the cancelled-delete step checks.
        val alert = next(from, ActivityAlert::class.java)
        alert.findViewById<View>(if (yes) R.id.at_confirm_btn else R.id.at_cancel_btn).performClick()
        returnResult(alert, from)
    }

    /**
     * Opens the name input, types the name and presses save; inputView must exist after the first
     * click, or the !! throws. An empty name gets a default name, as the tests below check.
     */
    private fun ManageActivity.saveNew(name: String) {
        findViewById<View>(R.id.layout_manage_save_new).performClick()
        inputView!!.findViewById<EditText>(R.id.edit_input_new).setText(name)
        inputView!!.findViewById<View>(R.id.btn_input_new_save).performClick()
    }

    private fun openManager(main: MainActivity): ManageActivity {
        main.findViewById<View>(R.id.layout_main_footer_manage).performClick()
        return next(main, ManageActivity::class.java)
    }

    @Test
    fun saveSaveOverOpenAndDelete() {
        setPlaylist("a1", "b2")
        val main = start(MainActivity::class.java)
        // A var because opening a saved playlist finishes this screen, and a new one is opened
        // later for the deletes.
        var manage = openManager(main)

        // First save: one YT_SAVE_INFO row with index 1 holds both playlist ids, becomes current,
        // and the input view closes.
        manage.saveNew("Morning")
        confirm(manage)
        assertEquals(listOf("Morning"), names())
        assertEquals(listOf("a1", "b2"), saved(1))
        assertEquals(1, current())
        assertNull(manage.inputView)

        // An empty name gets the default "Playlist 1" and index 2; the list shows the current one
        // first, so its order is the reverse of names().
        manage.saveNew("")
        confirm(manage)
        assertEquals(listOf("Morning", "Playlist 1"), names())
        assertEquals(2, current())
        assertEquals(listOf("Playlist 1", "Morning"), manage.rows().texts(R.id.view_save_info_name))

        // save over "Morning" with a changed current playlist
        setPlaylist("c3")
        // Row 1 is "Morning" here, since the current one is on top; saving over it replaces its
        // ids with c3, makes it current and moves it back to the top.
        manage.rows().click(1, R.id.btn_save_info_save)
        confirm(manage)
        assertEquals(listOf("c3"), saved(1))
        assertEquals(1, current())
        assertEquals(listOf("Morning", "Playlist 1"), manage.rows().texts(R.id.view_save_info_name))

        // a cancelled confirm changes nothing
        manage.rows().click(1, R.id.btn_save_info_delete)
        confirm(manage, yes = false)
        assertEquals(listOf("Morning", "Playlist 1"), names())

        // open "Morning" back: it becomes the current playlist, and main asks to send it
        setPlaylist("d4")
        // Row 0 is "Morning"; after the confirm the manager finishes and YT_PLAYLIST holds its
        // saved id c3 in place of d4.
        manage.rows().click(0, R.id.btn_save_info_open)
        confirm(manage)
        assertTrue(manage.isFinishing)
        assertEquals(listOf("c3"), playlist())
        returnResult(manage, main)
        assertEquals(listOf("Video c3"), main.findViewById<RecyclerView>(R.id.view_main_list).texts(R.id.view_playlist_title))
        // This confirm answers the main screen's own popup, after which the playlist reaches the
        // player.
        confirm(main)
        waitUntil("the playlist on the player") { player.playlist == listOf("c3") }

        // delete the other one
        manage = openManager(main)
        // Row 1 is "Playlist 1" (index 2); deleting it removes its saved ids too and leaves the
        // current index at 1.
        manage.rows().click(1, R.id.btn_save_info_delete)
        confirm(manage)
        assertEquals(listOf("Morning"), names())
        assertEquals(listOf<String>(), saved(2))
        assertEquals(1, current())

        // delete the current playlist: main empties and hides play
        manage.findViewById<View>(R.id.view_manage_header_delete).performClick()
        confirm(manage)
        assertEquals(listOf<String>(), playlist())
        returnResult(manage, main)
        // Once the result is returned, main shows an empty list and hides its play header.
        assertEquals(0, main.findViewById<RecyclerView>(R.id.view_main_list).adapter!!.itemCount)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.layout_main_header_play).visibility)
    }

    @Test
    fun deletingTheCurrentOneClearsItsHighlight() {
        setPlaylist("a1")
        val manage = start(ManageActivity::class.java)
        manage.saveNew("Only")
        confirm(manage)
        // rowIndex 0 is the highlight on the current, and only, row.
        assertEquals(0, manage.saveInfoAdapter.rowIndex)
        manage.rows().click(0, R.id.btn_save_info_delete)
        confirm(manage)
        // -1 in both places means no current playlist and no highlighted row.
        assertEquals(-1, current())
        assertEquals(-1, manage.saveInfoAdapter.rowIndex)
    }

    @Test
    fun defaultNameFollowsTheSavedOnesAndCurrentComesFirst() {
        setPlaylist("a1")
        // Three rows with set indices; index 3, named "Playlist 2", is made current through the
        // preference key currentInfoIdx.
        for ((idx, name) in listOf(1 to "Evening", 2 to "Playlist 3", 3 to "Playlist 2")) {
            dao.saveAuto(com.misano.common.manager.db.SaveVO("YT_SAVE_INFO", ContentValues().apply { put("YI_IDX", idx); put("YI_NAME", name) }), "SYSTEM")
        }
        pref.edit().putInt("currentInfoIdx", 3).commit()
        val manage = start(ManageActivity::class.java)
        // The current row comes first, then the others by index.
        assertEquals(listOf("Playlist 2", "Evening", "Playlist 3"), manage.rows().texts(R.id.view_save_info_name))
        manage.saveNew("")
        confirm(manage)
        // The new default, "Playlist 4", takes neither of the names already used, "Playlist 2" and
        // "Playlist 3".
        assertEquals("Playlist 4", names().last())
    }

    @Test
    fun popupLevelsOpenAndClose() {
        // The counter is shared state: the test assumes level 1 is free when it runs.
        assertEquals(1, PopupStatus.nextLevel)
        assertTrue(PopupStatus.open(1))
        // Opening a level that is already open fails, and nextLevel moves to one above the open
        // level.
        assertFalse(PopupStatus.open(1))
        assertEquals(2, PopupStatus.nextLevel)
        assertTrue(PopupStatus.open(2))
        assertEquals(2, PopupStatus.openLevel)
        // Closing the top level drops openLevel to 1 while nextLevel stays 2; closing level 1 then
        // frees it again.
        PopupStatus.close(PopupStatus.openLevel)
        assertEquals(1, PopupStatus.openLevel)
        assertEquals(2, PopupStatus.nextLevel)
        PopupStatus.close(1)
        assertEquals(1, PopupStatus.nextLevel)
    }
}

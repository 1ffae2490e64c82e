/*
 * Drives EditActivity through its search and selection tabs, using the search service and player
 * that AppTest starts. search opens the search overlay from the header button, types a query and
 * fires the keyboard's search action; results and selection find the two tabs' lists. The tests
 * cover paging, adding and reordering, saving back to MainActivity and the player, back handling,
 * failed searches, opening on the selection tab, and Search's console output.
 */
package com.misano.beyondtube2

import android.content.ContentValues
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.misano.beyondtube2.activity.MainActivity
import com.misano.beyondtube2.activity.screen.EditActivity
import com.misano.beyondtube2.youtube.Search
import com.misano.common.util.obj.EtcUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class EditTest : AppTest() {

    private fun EditActivity.search(query: String) {
        // In these tests this button opens the overlay on the search tab, and saves the selection
        // on the selection tab.
        findViewById<View>(R.id.layout_edit_header_check).performClick()
        val input = searchView!!.findViewById<EditText>(R.id.edit_search_header)
        input.setText(query)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun EditActivity.results() = findViewById<RecyclerView>(R.id.view_edit01_list)
    private fun EditActivity.selection() = findViewById<RecyclerView>(R.id.view_edit02_list)

    /**
     * Video ids of the stored playlist in YP_IDX order, for comparing with what the player
     * received.
     */
    private fun playlistIds() = dao.selectCVList("select YP_VIDEO_ID from YT_PLAYLIST order by YP_IDX").map { EtcUtil.getCVStr(it, "YP_VIDEO_ID") }

    @Test
    fun searchPageAddDeleteMoveAndSave() {
        val main = start(MainActivity::class.java)
        main.findViewById<View>(R.id.layout_main_footer_edit).performClick()
        val edit = next(main, EditActivity::class.java)

        edit.search("lofi")
        // Submitting a search closes the overlay.
        assertNull(edit.searchView)
        // 25 rows is one full first page.
        waitUntil("the first page") { edit.results().adapter!!.itemCount == 25 }
        assertEquals("lofi study beats vol 1", edit.results().texts(R.id.view_searchlist_title)[0])

        // Lets the list lay out first so scrollBy has rows to move. The large offset reaches the
        // bottom, and the scroll listener fetches a page of 3 more, giving 25 + 3 = 28.
        idleFor(50)
        edit.results().scrollBy(0, 100000)
        waitUntil("the next page") { edit.results().adapter!!.itemCount == 28 }

        edit.search("jazz guitar")
        // A new query replaces the rows instead of extending them, so 28 becomes 4.
        waitUntil("a new query's rows") { edit.results().adapter!!.itemCount == 4 }
        val titles = edit.results().texts(R.id.view_searchlist_title)
        assertEquals(listOf("jazz guitar standards 1", "jazz guitar standards 2", "jazz guitar standards 3", "jazz guitar standards 4"), titles)

        // Adds the first three results; the latest toast is the add_video message.
        for (i in 0..2) edit.results().click(i, R.id.btn_searchlist_add)
        assertEquals(edit.lang.add_video, ShadowToast.getTextOfLatestToast())
        edit.findViewById<TabLayout>(R.id.layout_edit_footer).getTabAt(1)!!.select()
        assertEquals(1, edit.findViewById<ViewPager>(R.id.viewpager_edit).currentItem)
        // The selection keeps the order in which rows were added.
        assertEquals(titles.take(3), edit.selection().texts(R.id.view_selectedlist_title))

        // Deleting row 1 leaves the old rows 0 and 2. Then up on row 1 swaps them, up on the first
        // row and down on the last change nothing, and down on row 0 swaps them back.
        edit.selection().click(1, R.id.btn_selectedlist_delete)
        assertEquals(listOf(titles[0], titles[2]), edit.selection().texts(R.id.view_selectedlist_title))
        edit.selection().click(1, R.id.btn_selectedlist_up)
        assertEquals(listOf(titles[2], titles[0]), edit.selection().texts(R.id.view_selectedlist_title))
        edit.selection().click(0, R.id.btn_selectedlist_up)
        edit.selection().click(1, R.id.btn_selectedlist_down)
        assertEquals(listOf(titles[2], titles[0]), edit.selection().texts(R.id.view_selectedlist_title))
        edit.selection().click(0, R.id.btn_selectedlist_down)
        assertEquals(listOf(titles[0], titles[2]), edit.selection().texts(R.id.view_selectedlist_title))

        // On the selection tab the header button saves and finishes the screen. returnResult then
        // hands its result to main, which shows the saved rows.
        edit.findViewById<View>(R.id.layout_edit_header_check).performClick()
        assertTrue(edit.isFinishing)
        returnResult(edit, main)
        assertEquals(listOf(titles[0], titles[2]), main.findViewById<RecyclerView>(R.id.view_main_list).texts(R.id.view_playlist_title))
        // main sends the saved playlist to the player and lights row 0 once the player accepts it
        waitUntil("the player to accept") { main.playlistAdapter.rowIndex == 0 }
        // The player received the same ids, in the same order, as the stored playlist.
        assertEquals(playlistIds(), player.playlist)
    }

    @Test
    fun backClosesTheSearchOverlayThenTheScreen() {
        // Started directly, without MainActivity, so nothing receives a result.
        val edit = start(EditActivity::class.java)
        edit.findViewById<View>(R.id.layout_edit_header_check).performClick()
        assertNotNull(edit.searchView)
        // The first back closes only the overlay; the second finishes the screen.
        edit.onBackPressed()
        assertNull(edit.searchView)
        assertFalse(edit.isFinishing)
        edit.onBackPressed()
        assertTrue(edit.isFinishing)
    }

    @Test
    fun failedSearchKeepsTheRows() {
        val edit = start(EditActivity::class.java)
        edit.search("morning yoga")
        waitUntil("the rows") { edit.results().adapter!!.itemCount == 6 }
        // With the service stopped and youtube cleared, the next search cannot connect. The outer
        // finally starts the service again for the tests that follow.
        youtube!!.stop()
        youtube = null
        try {
            edit.search("lofi")
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == edit.lang.network_error }
            // A failed search leaves the 6 rows of the earlier one in place.
            assertEquals(6, edit.results().adapter!!.itemCount)

            // a service that answers with an error page, not JSON
            val page = HttpServer.create(InetSocketAddress(YOUTUBE_PORT), 0)
            // Answers every path on the search port with status 503 and a plain-text body, so a
            // reply arrives but it is not a search response.
            page.createContext("/") { exchange ->
                exchange.sendResponseHeaders(503, 0)
                exchange.responseBody.use { it.write("Service Unavailable".toByteArray()) }
            }
            page.start()
            try {
                edit.search("lofi")
                // Waits for the Search log entry, then idles so any queued update runs before the
                // row count is checked.
                waitUntil("the service error") { ShadowLog.getLogsForTag("Search").any { it.msg.startsWith("There was a service error") } }
                idleFor(100)
                assertEquals(6, edit.results().adapter!!.itemCount)
            } finally {
                // Frees the port before startYouTube binds it again in the outer finally.
                page.stop(0)
            }
        } finally {
            startYouTube()
        }
    }

    @Test
    fun opensOnTheSelectionWhenAPlaylistExists() {
        // The thumbnail URL points at the search service; startYouTube returns the instance
        // already running.
        val rows = arrayListOf(ContentValues().apply { put("YP_VIDEO_ID", "v1"); put("YP_TITLE", "Saved one"); put("YP_THUMBNAIL", "${startYouTube().rootUrl}vi/v1/mqdefault.jpg") })
        dao.insertListAuto("YT_PLAYLIST", rows, "SYSTEM")
        val edit = start(EditActivity::class.java)
        // With a saved playlist the screen opens on tab 1, the selection, and loads the stored row
        // into it.
        assertEquals(1, edit.findViewById<ViewPager>(R.id.viewpager_edit).currentItem)
        waitUntil("the selection") { edit.selection().adapter!!.itemCount == 1 }
        assertEquals(listOf("Saved one"), edit.selection().texts(R.id.view_selectedlist_title))
    }

    @Test
    fun consoleSearchPrintsTwoPages() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // Captures System.out as UTF-8 so the non-ASCII titles compare correctly; the original
        // stream is restored in finally.
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            Search.searchList()
            // A page holds 25 videos, so title 26 can appear only once the second page has been
            // printed.
            waitUntil("two pages") { out.toString("UTF-8").contains("트와이스 무대 모음 26") }
        } finally {
            System.setOut(console)
        }
        val printed = out.toString("UTF-8")
        // Each page prints one First 25 videos header, so exactly two headers mean two pages.
        assertEquals(2, Regex("First 25 videos").findAll(printed).count())
        assertTrue(printed.contains(" Title: 트와이스 무대 모음 1\n"))
    }
}

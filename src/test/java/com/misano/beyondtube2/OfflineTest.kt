/*
 * Runs the offline screen against the player object from AppTest. It covers the device tab, which
 * uploads phone videos, the player tab, which plays, moves and deletes the player's files, and the
 * storage permission. Phone videos are real files in a temp folder. A content provider registered
 * under the "media" authority lists them from the companion list videos, so each test adds files
 * before openOffline, and closeRelays empties the list afterwards. For uploads the player is
 * restarted with its HTTP side on 8081. A relay on 8080 copies bytes in 64 KiB chunks with a
 * pause, so a 20 MB upload lasts long enough for the progress popup to be read and cancelled.
 */
package com.misano.beyondtube2

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.misano.beyondtube2.activity.popup.ActivityTransferProgress
import com.misano.beyondtube2.activity.screen.OfflineActivity
import com.misano.stubs.StandInPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import kotlin.concurrent.thread

class OfflineTest : AppTest() {

    /** The media store, as the host keeps it: one row for each video file on the phone. */
    class MediaStoreRows : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, whatever its uri, selection or sort, returns the path and display name of
         * each file in videos, in the order they were added; the test sorts the names it reads
         * back instead of relying on that order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
                MatrixCursor(arrayOf(MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DISPLAY_NAME)).apply {
                    for (file in videos) addRow(arrayOf(file.path, file.name))
                }
        /**
         * Type, insert, delete and update do nothing and report null or zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * A new temp folder for each test, since JUnit builds one instance per test method.
     */
    private val phoneFolder: File = Files.createTempDirectory("phone").toFile()

    private fun video(name: String, size: Int): File {
        val file = File(phoneFolder, name)
        // The bytes cycle through 0 to 252, so a shifted or dropped chunk shows up in the
        // byte-for-byte compare after the upload.
        file.writeBytes(ByteArray(size) { (it % 253).toByte() })
        // Adding the file to videos is what makes the provider list it.
        videos.add(file)
        return file
    }

    /** Like the player, but its HTTP side is reached through a slow link on port 8080. */
    private fun slowPlayer(): StandInPlayer {
        // The player from AppTest is stopped first so its ports are free, then restarted with HTTP
        // on 8081; its command port is written to playerPort for the app to use.
        player.stop()
        player = StandInPlayer(playerFolder, httpPort = 8081).start()
        pref.edit().putInt("playerPort", player.port).commit()
        val relay = ServerSocket()
        // A 64 KiB buffer and the 10 ms pause for each chunk in copySlowly cap the link near 6.5
        // MB/s, so 20,000,000 bytes take about three seconds or more.
        relay.receiveBufferSize = 64 * 1024
        // reuseAddress lets the bind to 8080 succeed soon after an earlier test released the port.
        relay.reuseAddress = true
        relay.bind(java.net.InetSocketAddress("127.0.0.1", 8080))
        relays.add(relay)
        thread(isDaemon = true) {
            while (!relay.isClosed) {
                // accept throws once closeRelays closes the socket, which ends this loop.
                val phone = try { relay.accept() } catch (e: Exception) { break }
                // Each phone connection gets its own connection to the player's HTTP port, with
                // one copying thread for each direction.
                val server = Socket("127.0.0.1", 8081)
                thread(isDaemon = true) { copySlowly(phone, server) }
                thread(isDaemon = true) { copySlowly(server, phone) }
            }
        }
        return player
    }

    /**
     * Copies until end of stream, then half-closes the other side so the far end sees the end
     * while the opposite direction keeps flowing. Any failure closes both sockets, which also
     * stops the thread copying the other way.
     */
    private fun copySlowly(from: Socket, to: Socket) {
        val buffer = ByteArray(64 * 1024)
        try {
            while (true) {
                val n = from.getInputStream().read(buffer)
                if (n < 0) break
                to.getOutputStream().write(buffer, 0, n)
                Thread.sleep(10)
            }
            to.shutdownOutput()
        } catch (e: Exception) {
            from.close()
            to.close()
        }
    }

    /**
     * Relays opened by this test, closed after it so the next test can bind 8080 again.
     */
    private val relays = ArrayList<ServerSocket>()

    @org.junit.After
    fun closeRelays() {
        for (relay in relays) relay.close()
        // videos lives in the companion because Robolectric builds the provider with no reference
        // to this test, so the list must be cleared between tests.
        videos.clear()
    }

    private fun openOffline(): OfflineActivity {
        // Granting the permission before start keeps the screen from asking for it;
        // refusedPermissionClosesTheScreen covers the case without the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Registers MediaStoreRows for "media", the authority of the MediaStore content uris, so
        // the screen's video query reaches it.
        Robolectric.buildContentProvider(MediaStoreRows::class.java).create("media")
        return start(OfflineActivity::class.java)
    }

    private fun OfflineActivity.device() = findViewById<RecyclerView>(R.id.view_offline01_list)
    private fun OfflineActivity.offline() = findViewById<RecyclerView>(R.id.view_offline02_list)

    @Test
    fun sendADeviceVideoToThePlayer() {
        slowPlayer()
        // 20 MB keeps the upload running for seconds through the relay; the 1000-byte file is used
        // later for the size check.
        val first = video("beach.mp4", 20_000_000)
        video("party.mp4", 1000)
        val offline = openOffline()
        waitUntil("the device videos") { offline.device().adapter!!.itemCount == 2 }
        val names = offline.device().texts(R.id.view_device_title)
        assertEquals(listOf("beach.mp4", "party.mp4"), names.sorted())

        // The device list order is not fixed, so the row is found by name and the other file is
        // row 1 - row.
        val row = names.indexOf("beach.mp4")
        offline.device().click(row, R.id.btn_device_add)
        // The popup does not start at once on the click, so the test waits until Robolectric
        // records it.
        waitUntil("the transfer popup") { shadowOf(offline).peekNextStartedActivityForResult() != null }
        val popup = next(offline, ActivityTransferProgress::class.java)
        waitUntil("the popup to show the file") { popup.findViewById<TextView>(R.id.dp_table_data_down_text).text.toString() == "beach.mp4" }
        // The check uses >= rather than ==, so the shown total may count more than the file's
        // 20,000,000 bytes.
        assertTrue(popup.findViewById<TextView>(R.id.dp_tot_data_cnt).text.toString().toInt() >= 20_000_000)
        // The popup finishes by itself at the end of the upload, with its rate text at 100%.
        waitUntil("100%") { popup.isFinishing }
        assertEquals("100%", popup.findViewById<TextView>(R.id.rate_text).text.toString())
        assertEquals(offline.lang.add_video, ShadowToast.getTextOfLatestToast())
        waitUntil("the file on the player") { player.offline.contains("beach.mp4") }
        assertArrayEquals(first.readBytes(), File(playerFolder, "beach.mp4").readBytes())

        // the same file again: the player has it
        offline.device().click(row, R.id.btn_device_add)
        // The player already has beach.mp4, so the second add gives the duplicate toast.
        waitUntil("the duplicate toast") { ShadowToast.getTextOfLatestToast() == offline.lang.player_duplicate_msg }
        // a file larger than the player's room
        player.freeSpace = 500
        offline.device().click(1 - row, R.id.btn_device_add)
        waitUntil("the size toast") { ShadowToast.getTextOfLatestToast() == offline.lang.player_free_size_small }
        assertEquals(listOf("beach.mp4"), player.offline)
    }

    @Test
    fun cancelStopsTheUpload() {
        slowPlayer()
        video("long.mp4", 20_000_000)
        val offline = openOffline()
        waitUntil("the device videos") { offline.device().adapter!!.itemCount == 1 }
        offline.device().click(0, R.id.btn_device_add)
        waitUntil("the transfer popup") { shadowOf(offline).peekNextStartedActivityForResult() != null }
        val popup = next(offline, ActivityTransferProgress::class.java)
        // Cancel is pressed only once bytes are counted, so it stops a transfer that is under way
        // rather than one not yet begun.
        waitUntil("the upload to start") { popup.findViewById<TextView>(R.id.dp_now_data_cnt).text.isNotEmpty() }
        popup.findViewById<View>(R.id.dp_cancel_btn).performClick()
        // After the request ends, the half second gives the player's side time to finish with the
        // broken upload before the folder is checked.
        waitUntil("the request to end") { OfflineActivity.CURRENT_REQUEST == null }
        Thread.sleep(500)
        assertTrue(player.offline.isEmpty())
        assertFalse(File(playerFolder, "long.mp4").exists())
    }

    @Test
    fun refusedPermissionClosesTheScreen() {
        val offline = start(OfflineActivity::class.java)
        // Without the grant, start makes the screen ask for storage access; answering with
        // PERMISSION_DENIED must show use_after_agree and finish the screen.
        val request = shadowOf(offline).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0])
        offline.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(offline.lang.use_after_agree, ShadowToast.getTextOfLatestToast())
        assertTrue(offline.isFinishing)
    }

    @Test
    fun thePlayersOfflineVideos() {
        // The player lists the files present when it starts, sorted by name; the name with a space
        // and an ampersand must come through the list, the moves and the delete intact.
        for (name in listOf("a.mp4", "b.mp4", "c & d.mp4")) File(playerFolder, name).writeText(name)
        // Restarting makes the player read the folder again; here it keeps its default HTTP port,
        // with no relay.
        player.stop()
        player = StandInPlayer(playerFolder).start()
        pref.edit().putInt("playerPort", player.port).commit()
        val offline = openOffline()
        // Tab 1 shows the player's files.
        offline.findViewById<TabLayout>(R.id.layout_offline_footer).getTabAt(1)!!.select()
        waitUntil("the player's list") { offline.offline().adapter?.itemCount == 3 }
        assertEquals(listOf("a.mp4", "b.mp4", "c & d.mp4"), offline.offline().texts(R.id.view_offline_title))

        // Tapping row 1 plays it, so the player gets offlineIndex 1.
        offline.offline().click(1, R.id.layout_offline_root)
        waitUntil("playing row 1") { player.offlineIndex == 1 }
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == offline.lang.play_selected_video }

        // Moving row 2 up swaps it with row 1; the screen and the player must agree on the new
        // order, and the highlight is checked on row 1.
        offline.offline().click(2, R.id.btn_offline_up)
        waitUntil("the new order") { offline.offline().texts(R.id.view_offline_title) == listOf("a.mp4", "c & d.mp4", "b.mp4") }
        assertEquals(listOf("a.mp4", "c & d.mp4", "b.mp4"), player.offline)
        val adapter = offline.offline2Adapter()
        assertEquals(1, adapter.rowIndex)

        // the top row does not move up, nor the last one down
        offline.offline().click(0, R.id.btn_offline_up)
        offline.offline().click(2, R.id.btn_offline_down)
        offline.offline().click(0, R.id.btn_offline_down)
        waitUntil("a down move") { player.offline == listOf("c & d.mp4", "a.mp4", "b.mp4") }
        assertEquals(2, player.received.count { it.startsWith("offline:") })

        // a move that the player refuses leaves the rows as they are
        player.offline.remove("b.mp4")
        // The next click waits until canAction is true again after the last move.
        waitUntil("buttons free") { adapter.canAction }
        offline.offline().click(1, R.id.btn_offline_down)
        waitUntil("the refusal") { player.received.count { it.startsWith("offline:") } == 3 && adapter.canAction }
        idleFor(100)
        assertEquals(listOf("c & d.mp4", "a.mp4", "b.mp4"), offline.offline().texts(R.id.view_offline_title))
        // b.mp4 goes back so the delete below works on the full list.
        player.offline.add("b.mp4")

        // Deleting row 0 removes c & d.mp4 from the screen and from the player's folder.
        offline.offline().click(0, R.id.btn_offline_delete)
        waitUntil("the list without c & d.mp4") { offline.offline().texts(R.id.view_offline_title) == listOf("a.mp4", "b.mp4") }
        assertFalse(File(playerFolder, "c & d.mp4").exists())

        // the header check stops playback and clears the highlight
        offline.findViewById<View>(R.id.layout_offline_header_check).performClick()
        // The header check must send offlineIndex 0 and set rowIndex to -1.
        waitUntil("the stop") { player.received.last() == "offlineIndex:0" }
        assertEquals(-1, adapter.rowIndex)
    }

    /**
     * Both parts are null until the player tab's fragment and its adapter exist, so this is called
     * only after that tab was shown.
     */
    private fun OfflineActivity.offline2Adapter() = offline02Fragment!!.offlineAdapter!!

    companion object {
        /**
         * Shared with MediaStoreRows, which Robolectric creates without access to the test
         * instance.
         */
        val videos = ArrayList<File>()
    }
}

/*
 * Checks the main screen's exchange with the player. It covers sending the phone's address once a
 * network appears, sending the playlist and the tapped index, following the player's notify
 * messages, ignoring bad replies, sending nothing without a player address, and the raw file send
 * with its progress and cancel. Most tests act through MainActivity and then poll the player
 * object's received log, playlist and index with waitUntil. Where the expected outcome is that
 * nothing happens, they sleep and then idle before asserting, since there is no event to wait for.
 */
package com.misano.beyondtube2

import android.content.ContentValues
import android.content.Context
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.misano.beyondtube2.activity.MainActivity
import com.misano.common.manager.checker.CheckedValue
import com.misano.common.util.callback.AsyncCallBack
import com.misano.common.util.socket.SocketManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread

class PlayerTest : AppTest() {

    private fun mainWithPlaylist(vararg ids: String): MainActivity {
        playlist(*ids)
        return start(MainActivity::class.java)
    }

    /**
     * Appends rows to YT_PLAYLIST, one for each id in the given order, without clearing it first.
     */
    private fun playlist(vararg ids: String) {
        val rows = ArrayList<ContentValues>()
        for (id in ids) rows.add(ContentValues().apply {
            put("YP_VIDEO_ID", id); put("YP_TITLE", "Video $id"); put("YP_THUMBNAIL", "${startYouTube().rootUrl}vi/$id/mqdefault.jpg")
        })
        dao.insertListAuto("YT_PLAYLIST", rows, "SYSTEM")
    }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.view_main_list)

    @Test
    fun startSendsTheAddressAndFollowsThePlayer() {
        playlist("a1", "b2", "c3")
        // Built through a controller rather than start so the test can later pause, stop and
        // destroy this exact activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // the host's part: a network is available
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Calling onAvailable on each registered callback is how the network appears in this test;
        // the screen then sends socketIp, and the player records the sender's address, loopback
        // here.
        for (callback in shadowOf(connectivity).networkCallbacks) callback.onAvailable(connectivity.activeNetwork)
        waitUntil("socketIp") { player.received.any { it.startsWith("socketIp:") } }
        assertEquals(InetAddress.getLoopbackAddress(), player.phone)

        main.findViewById<View>(R.id.layout_main_header_play).performClick()
        waitUntil("the playlist") { player.playlist == listOf("a1", "b2", "c3") }

        // the player moves on by itself: the phone follows, even after a client that said nothing
        Socket("127.0.0.1", 9365).close()
        player.playlistIndex = 1
        // notifyPhone sends the player's whole playlist with index 1; it matches the phone's list,
        // so row 1 lights up.
        player.notifyPhone()
        waitUntil("the highlight on row 1") { main.playlistAdapter.rowIndex == 1 }

        // a notify about another playlist is ignored
        player.playlist = listOf("x9", "y8", "z7")
        player.playlistIndex = 2
        player.notifyPhone()
        Thread.sleep(300)
        idleFor(100)
        assertEquals(1, main.playlistAdapter.rowIndex)

        // closed and opened again, the new main is the one that follows
        controller.pause().stop().destroy()
        val again = start(MainActivity::class.java)
        for (callback in shadowOf(connectivity).networkCallbacks) callback.onAvailable(connectivity.activeNetwork)
        player.playlist = listOf("a1", "b2", "c3")
        // notifyPhone is sent again on each poll, since the new main may not yet listen when the
        // first one goes out.
        waitUntil("the new main to follow") { player.notifyPhone(); again.playlistAdapter.rowIndex == 2 }
    }

    @Test
    fun aClosedMainStopsWaitingForTheNetwork() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The real network info is kept so it can be restored for the second main.
        val network = connectivity.activeNetworkInfo
        // With no active network, the first main has to wait for a callback.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // what a main of an earlier test last saw
        CheckedValue.setNetwork(false)
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        Thread.sleep(300)
        first.pause().stop().destroy()
        // Destroying the waiting main must unregister its network callback.
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())

        // the next main finds the network; only it sends the address
        shadowOf(connectivity).setActiveNetworkInfo(network)
        start(MainActivity::class.java)
        waitUntil("socketIp") { player.received.any { it.startsWith("socketIp:") } }
        Thread.sleep(500)
        idleFor(100)
        // Exactly one socketIp means the destroyed main sent nothing once the network came back.
        assertEquals(1, player.received.count { it.startsWith("socketIp:") })
    }

    @Test
    fun tappingARowPlaysItAndSyncResends() {
        val main = mainWithPlaylist("a1", "b2", "c3")
        main.findViewById<View>(R.id.layout_main_header_play).performClick()
        waitUntil("the playlist and row 0 lit") { player.playlist.size == 3 && main.playlistAdapter.rowIndex == 0 }

        // Tapping row 2 sends index 2 to the player and lights row 2.
        main.list().click(2, R.id.layout_playlist_root)
        waitUntil("row 2 lit") { main.playlistAdapter.rowIndex == 2 }
        assertEquals(2, player.playlistIndex)

        // sync sends the whole list again, and the player starts over at row 0
        main.findViewById<View>(R.id.layout_main_header_play).performClick()
        waitUntil("row 0 lit again") { main.playlistAdapter.rowIndex == 0 }
        // Two playlist commands in all: the first play and this sync.
        assertEquals(2, player.received.count { it.startsWith("playlist:") })
        assertEquals(0, player.playlistIndex)
    }

    @Test
    fun aRefusedIndexLightsNothing() {
        // the player has no playlist, so it refuses any index
        val main = mainWithPlaylist("a1", "b2")
        main.list().click(1, R.id.layout_playlist_root)
        // The index goes out, but the player answers failure because its playlist is empty, so no
        // row lights up.
        waitUntil("the player's answer") { player.received.contains("playlistIndex:1") }
        Thread.sleep(200)
        idleFor(100)
        assertEquals(-1, main.playlistAdapter.rowIndex)
    }

    @Test
    fun emptyOrMalformedRepliesLightNothing() {
        // The three replies are no bytes at all, text that is not JSON, and JSON with an empty
        // return array.
        for (reply in listOf("", "not json", "{\"return\":[]}")) {
            // a player that answers every request with this reply
            val fake = ServerSocket(0)
            val served = Collections.synchronizedList(ArrayList<String>())
            thread(isDaemon = true) {
                while (true) {
                    val client = try { fake.accept() } catch (e: Exception) { break }
                    client.use {
                        // The 100 ms pause lets the request arrive so that available() covers it;
                        // the request is logged, the reply is written, and use closes the socket.
                        Thread.sleep(100)
                        val request = ByteArray(it.getInputStream().available())
                        it.getInputStream().read(request)
                        served.add(String(request))
                        it.getOutputStream().write(reply.toByteArray())
                    }
                }
            }
            pref.edit().putInt("playerPort", fake.localPort).commit()
            val main = mainWithPlaylist("a1")
            main.findViewById<View>(R.id.layout_main_header_play).performClick()
            // Once the playlist request has arrived, no row may light up, whatever the reply.
            waitUntil("the playlist request") { served.any { it.contains("\"playlist\"") } }
            Thread.sleep(200)
            idleFor(100)
            assertEquals(-1, main.playlistAdapter.rowIndex)
            fake.close()
            // playlist() only appends, so the table is emptied before the next round adds its
            // single row.
            dao.delete("YT_PLAYLIST")
        }
    }

    @Test
    fun noPlayerAddressSendsNothing() {
        // An empty playerIp leaves the app no player to address, so play, a row tap and
        // SEND_FILE_CANCEL must all send nothing.
        pref.edit().putString("playerIp", "").commit()
        val main = mainWithPlaylist("a1", "b2")
        main.findViewById<View>(R.id.layout_main_header_play).performClick()
        main.list().click(1, R.id.layout_playlist_root)
        MainActivity.SEND_FILE_CANCEL(pref)
        Thread.sleep(300)
        idleFor(100)
        // socketIp messages are left out of the check; nothing else may have reached the player.
        assertTrue(player.received.none { !it.startsWith("socketIp:") })
    }

    @Test
    fun sendFileDeliversTheBytesWithProgress() {
        val file = File.createTempFile("video", ".mp4")
        // 25,000 bytes of a repeating pattern, so a lost or reordered chunk fails the byte
        // compare.
        val bytes = ByteArray(25000) { (it % 251).toByte() }
        file.writeBytes(bytes)
        val calls = Collections.synchronizedList(ArrayList<ContentValues>())
        MainActivity.FILE_SEND_ON = true
        SocketManager("127.0.0.1", player.videoPort).sendFile(file, object : AsyncCallBack<ContentValues> {
            override fun call(result: ContentValues) { calls.add(result) }
        })
        // The player names the nth file it receives received_n.mp4, so the first is
        // received_1.mp4.
        waitUntil("the file on the player") { player.offline.contains("received_1.mp4") }
        assertArrayEquals(bytes, File(playerFolder, "received_1.mp4").readBytes())
        // The first callback carries setFileData and the total in max. The rest carry 40%, 80% and
        // 100%, which fits chunks of 10,000 bytes: 10,000 of 25,000 is 40%, 20,000 is 80%, and the
        // last 5,000 make 100%.
        assertEquals("setFileData", calls[0].getAsString("func"))
        assertEquals(25000L, calls[0].getAsLong("max"))
        assertEquals(listOf("40%", "80%", "100%"), calls.drop(1).map { it.getAsString("rateText") })
    }

    @Test
    fun sendFileCancelStopsTheTransfer() {
        // Writes 1000 bytes by hand to the video port so a transfer is under way when the cancel
        // comes.
        val sender = Socket("127.0.0.1", player.videoPort)
        sender.getOutputStream().write(ByteArray(1000))
        sender.getOutputStream().flush()
        Thread.sleep(200)
        // SEND_FILE_CANCEL must make the app send fileCancel; the player then closes the socket it
        // is receiving on.
        MainActivity.SEND_FILE_CANCEL(pref)
        waitUntil("the cancel") { player.received.contains("fileCancel:fileCancel") }
        sender.soTimeout = 3000
        // read gives -1 once the player has closed its end; the 3 s timeout keeps a failure from
        // hanging the test.
        assertEquals(-1, sender.getInputStream().read())
        Thread.sleep(100)
        assertTrue(player.offline.isEmpty())
        // A cancelled receive deletes its partial file, so the folder ends empty.
        assertTrue(playerFolder.list()!!.isEmpty())
    }
}

package com.misano.beyondtube2

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.misano.common.manager.db.BeyondDBHelper
import com.misano.common.manager.db.DBDao
import com.misano.common.util.obj.PopupStatus
import com.misano.stubs.StandInPlayer
import com.misano.stubs.StandInYouTube
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Runs each test against the stand-in player (commands on 9375) and the stand-in YouTube search,
 * with the player's address stored as the user would store it in Settings.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var player: StandInPlayer
    lateinit var playerFolder: File
    val dao: DBDao get() = DBDao(BeyondDBHelper.getInstance(RuntimeEnvironment.getApplication()))
    val pref get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun startStandIns() {
        startYouTube()
        // The host creates the manifest's providers at start; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.misano.beyondtube2.com.squareup.picasso")
        playerFolder = Files.createTempDirectory("player").toFile()
        player = StandInPlayer(playerFolder).start()
        PopupStatus.closeAll()
        for (table in listOf("YT_PLAYLIST", "YT_SAVE_INFO", "YT_SAVE_LIST", "YT_OFFLINE")) dao.delete(table)
        pref.edit().putString("lang", "eng").putString("playerIp", "127.0.0.1").putInt("playerPort", player.port).commit()
    }

    @After
    fun stopPlayer() {
        player.stop()
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /** Runs the main thread's work until the condition holds, as the app's threads finish theirs. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** Lets the popups' delayed closes run. */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Opens the activity that `from` started for a result. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val started = shadowOf(from).nextStartedActivityForResult
        if (started.intent.component?.className != type.name) fail("expected ${type.simpleName}, got ${started.intent.component}")
        return start(type, started.intent)
    }

    /** Hands the result that `popup` finished with back to `to`. */
    fun returnResult(popup: Activity, to: Activity) {
        idleFor(300)
        val shadow = shadowOf(popup)
        shadowOf(to).receiveResult(popup.intent, shadow.resultCode, shadow.resultIntent)
    }

    /** The text that each row of the list shows in the view `id`. */
    fun RecyclerView.texts(id: Int): List<String> {
        @Suppress("UNCHECKED_CAST")
        val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(this, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    /** Taps the view `id` of the row at `position`, as laid out on the screen. */
    fun RecyclerView.click(position: Int, id: Int) {
        scrollToPosition(position)
        idleFor(50)
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    companion object {
        const val YOUTUBE_PORT = 8090
        var youtube: StandInYouTube? = null

        /** Starts the stand-in search, once; a test that stops it starts it again with this. */
        fun startYouTube(): StandInYouTube {
            val stub = youtube ?: StandInYouTube(File(System.getProperty("beyondtube.catalog")), YOUTUBE_PORT).start()
            youtube = stub
            System.setProperty("beyondtube.youtubeRootUrl", stub.rootUrl)
            return stub
        }
    }
}

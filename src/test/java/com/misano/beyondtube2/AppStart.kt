package com.misano.beyondtube2

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.misano.beyondtube2.activity.MainActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as its host would, with the stand-ins running, and prints what the main screen
 * shows. Not part of the test run: the README's start command runs it.
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        val main = start(MainActivity::class.java)
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        for (callback in shadowOf(connectivity).networkCallbacks) callback.onAvailable(connectivity.activeNetwork)
        waitUntil("the player to get the phone's address") { player.received.any { it.startsWith("socketIp:") } }
        println("== MainActivity")
        print(main.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        if (view is TextView) println("$indent$id: \"${view.text}\"")
        else if (id != "") println("$indent$id (${view.javaClass.simpleName})")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), if (id != "") "$indent  " else indent)
    }
}

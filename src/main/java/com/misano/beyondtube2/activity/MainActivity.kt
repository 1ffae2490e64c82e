/*
 * Shows the playlist stored in the local database and keeps a remote player in step with it over
 * sockets. onCreate builds the views, fills the shared dataList through setList and registers a
 * network callback. That callback starts a server-socket thread while a network is up. Meanwhile
 * doSendSocketIp polls the CheckedValue flags, stores this device's IPv4 address in prefs, and
 * sends it to the player whose address and port are also read from prefs. Results from the edit,
 * manage, setup and sync screens reload the list and may resend it. Incoming "notify" messages
 * move the adapter's highlighted row.
 */
package com.misano.beyondtube2.activity

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.common.CustomActivity
import com.misano.beyondtube2.activity.popup.ActivitySetup
import com.misano.beyondtube2.activity.screen.EditActivity
import com.misano.beyondtube2.activity.screen.ManageActivity
import com.misano.beyondtube2.activity.screen.OfflineActivity
import com.misano.beyondtube2.adapter.LayoutFilter
import com.misano.beyondtube2.adapter.PlaylistAdapter
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.manager.checker.CheckedValue
import com.misano.common.manager.checker.ConnChecker
import com.misano.common.manager.db.DBSql
import com.misano.common.util.callback.AsyncCallBack
import com.misano.common.util.callback.Command
import com.misano.common.util.callback.CommandHandler
import com.misano.common.util.obj.EtcUtil
import com.misano.common.util.obj.JsonStr
import com.misano.common.util.obj.PopupStatus
import com.misano.common.util.obj.What
import com.misano.common.util.socket.ServerSocketManager
import com.misano.common.util.socket.SocketManager
import com.crashlytics.android.Crashlytics
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_main.*

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Timer
import java.util.TimerTask

/**
 * Main screen. View fields come from the synthetic activity_main import, and pref, dao, lang and
 * viewFont are used here but declared outside this class.
 */
class MainActivity : CustomActivity() {

    override var tag = this::class.java.simpleName

    /**
     * Backing list handed to PlaylistAdapter in setOther. setList clears and refills this same
     * instance, so the adapter keeps seeing current rows without being rebuilt.
     */
    val dataList = ArrayList<ContentValues>()
    /**
     * Base delay in milliseconds. The network poll waits checkWait (100 ms) between checks, and
     * socket retries wait checkWait * 100 = 10,000 ms.
     */
    val checkWait = 100L

    /**
     * Assigned only in setOther, so setOther must run before anything that calls setList.
     */
    lateinit var playlistAdapter: PlaylistAdapter
    /**
     * Null means no server socket is running. networkCallback reads this to avoid starting a
     * second thread, and onLost resets it to null.
     */
    private var socketThread: Thread? = null

    /**
     * Created in onCreate and stopped in onDestroy, so it lives exactly as long as the activity.
     */
    private lateinit var connChecker: ConnChecker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // setLang, setEvent and setOther touch the synthetic view fields, so they must follow
        // setContentView.
        setContentView(R.layout.activity_main)
        setLang()
        setEvent()
        setOther()

        // Runs after setOther because setList writes playlistAdapter.rowIndex and would fail on
        // the uninitialised lateinit.
        setList(dao.selectCVList(DBSql.getYtPlaylist()))

        // Listen internet Status. and if start socket.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)

        // Basic internet check (connect internet or not)
        connChecker = ConnChecker(this)
        Thread(connChecker).start()

        // Send socket ip.
        doSendSocketIp()
    }

    private fun doSendSocketIp() {
        // Polls every checkWait (100 ms) on a new Timer, which ends after its one run, until all
        // three flags are true. There is no retry limit, so this keeps rescheduling while the
        // device stays offline, until the activity is destroyed.
        if(CheckedValue.isStartNetwork() && CheckedValue.isStartInternet() && CheckedValue.getNetwork()) {
            // Order matters: sendSocketIp reads the address back from prefs under "lip", so
            // setLocalIp must store it first.
            setLocalIp()
            sendSocketIp()
        } else if (!isDestroyed) {
            val timer = Timer(false)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    // The recursive call runs on the Timer's thread rather than the thread that
                    // called onCreate, and the next check of isDestroyed happens there.
                    doSendSocketIp()
                }
            }, checkWait)
        }
    }

    /**
     * Stores the device address under "lip". If no address is found, the getter throws, the
     * exception is swallowed, and an empty string is stored. sendSocketIp treats that empty string
     * as "no address".
     */
    private fun setLocalIp() {
        val prefEdit = pref.edit()
        var lip = ""
        try {
            lip = localIpAddress
        } catch (e: Exception) {}
        Log.d(tag, lip)
        prefEdit.putString("lip", lip)
        // commit writes synchronously, so the value is in place before doSendSocketIp calls
        // sendSocketIp right after.
        prefEdit.commit()
    }

    // First non-loopback IPv4 address of this device.
    private val localIpAddress: String
        get() {
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val ni = interfaces.nextElement()
                    val addrs = ni.inetAddresses
                    while (addrs.hasMoreElements()) {
                        val addr = addrs.nextElement()
                        if (!addr.isLoopbackAddress && addr is Inet4Address) {
                            return addr.getHostAddress()
                        }
                    }
                }
            } catch (ex: SocketException) {
                ex.printStackTrace()
            }

            throw IllegalArgumentException()
        }

    /**
     * Sends {"func":"socketIp","data":<lip>} to the player, presumably so it can address this
     * device's server socket. A reply code of "00000000" ends the chain. An empty reply, any other
     * code or a parse error each schedule another full attempt after 10 s.
     */
    fun sendSocketIp() {
        Log.d(tag, "sendSocketIp Start")

        // Nothing is sent, and no retry is scheduled, unless both the player address and the local
        // address are stored and the activity is not destroyed. If the local IP lookup failed
        // earlier, the chain stops here.
        if (SharedPrefUtil.getPlayerIp(pref)!= "" && SharedPrefUtil.getLip(pref) != "" && !isDestroyed) {
            val params = JsonObject()
            params.addProperty("func", "socketIp")
            params.addProperty("data", SharedPrefUtil.getLip(pref))

            val handler = CommandHandler()
            SocketManager(SharedPrefUtil.getPlayerIp(pref), SharedPrefUtil.getPlayerPort(pref))
                    .sendAndReturn(params.toString(), object : AsyncCallBack<String> {
                        override fun call(str: String) {

                            handler.send(object : Command {
                                override fun execute() {
                                    try {
                                        if (str != "") {
                                            val element = JsonParser().parse(str)
                                            // The reply must be an object holding an array under
                                            // JsonStr.returnStr, whose first element has
                                            // JsonStr.return_cd. Any missing level throws, and the
                                            // catch below treats that as a failure.
                                            val code = element.asJsonObject.get(JsonStr.returnStr).asJsonArray[0].asJsonObject.get(JsonStr.return_cd)
                                            // Success is an exact string match. Any other code,
                                            // including a numeric-looking variant, counts as a
                                            // failure and is retried.
                                            if(code.asString == "00000000") {
                                                Log.d(tag, "sendSocketIp End")
                                            } else {
                                                // 100 * 100 = 10,000 ms. Each retry re-enters
                                                // sendSocketIp, so the prefs and isDestroyed are
                                                // checked again before anything is sent.
                                                val timer = Timer(false)
                                                timer.schedule(object : TimerTask() {
                                                    override fun run() {
                                                        timer.cancel()
                                                        sendSocketIp()
                                                    }
                                                }, checkWait * 100)
                                                Log.e(tag, "return is not success")
                                            }
                                        } else {
                                            // An empty reply string is retried on the same 10 s
                                            // schedule as a failure code.
                                            val timer = Timer(false)
                                            timer.schedule(object : TimerTask() {
                                                override fun run() {
                                                    timer.cancel()
                                                    sendSocketIp()
                                                }
                                            }, checkWait * 100)
                                            Log.e(tag, "result is null")
                                        }
                                    } catch (e: Exception) {
                                        // Exceptions from a malformed or unexpected reply shape
                                        // land here and are retried the same way.
                                        val timer = Timer(false)
                                        timer.schedule(object : TimerTask() {
                                            override fun run() {
                                                timer.cancel()
                                                sendSocketIp()
                                            }
                                        }, checkWait * 100)
                                        Log.e(tag, e.toString())
                                    }
                                }
                            })
                        }
                    }, false)
        }
    }

    /**
     * Also called from onActivityResult after a language change, so only the labels and fonts set
     * here pick up the new lang object.
     */
    override fun setLang() {
        view_main_footer_edit.setText(lang.edit_list)
        view_main_footer_edit.typeface = viewFont
        view_main_footer_manage.setText(lang.manage_list)
        view_main_footer_manage.typeface = viewFont
        view_main_footer_offline.setText(lang.offline)
        view_main_footer_offline.typeface = viewFont
    }

    override fun setEvent() {

        //Edit List Button
        layout_main_footer_edit.setOnTouchListener { v, event ->
            when (event.action) {
                // Pressed look: the outline background from the theme plus the theme's button text
                // colour. Release or cancel restores the filled background and the fixed btnText
                // colour.
                MotionEvent.ACTION_DOWN -> {
                    layout_main_footer_edit.setBackgroundResource(SharedPrefUtil.getThemeBtnLine(pref))
                    view_main_footer_edit.setTextColor(SharedPrefUtil.getBtnTextColor(pref))
                    image_main_footer_edit.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    layout_main_footer_edit.setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
                    view_main_footer_edit.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                    image_main_footer_edit.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                }
            }
            // Returning false leaves the touch unconsumed, so the click listener below still fires
            // after the press styling.
            false
        }
        layout_main_footer_edit.setOnClickListener {
            // The screen opens only when PopupStatus.open accepts nextPopupLevel. Every child
            // screen uses request code 0, so onActivityResult tells them apart by resultCode
            // alone.
            if(PopupStatus.open(nextPopupLevel)) {
                val intent = Intent(this@MainActivity, EditActivity::class.java)
                startActivityForResult(intent, 0)
            }
        }

        //Manage List Button
        layout_main_footer_manage.setOnTouchListener { v, event ->
            when (event.action) {
                // Same press and release styling and unconsumed return as the edit button, applied
                // to the manage views.
                MotionEvent.ACTION_DOWN -> {
                    layout_main_footer_manage.setBackgroundResource(SharedPrefUtil.getThemeBtnLine(pref))
                    view_main_footer_manage.setTextColor(SharedPrefUtil.getBtnTextColor(pref))
                    image_main_footer_manage.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    layout_main_footer_manage.setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
                    view_main_footer_manage.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                    image_main_footer_manage.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                }
            }
            false
        }
        layout_main_footer_manage.setOnClickListener {
            // Gated by PopupStatus the same way. A What.manageFinish result leads to a sync prompt
            // rather than a direct send.
            if(PopupStatus.open(nextPopupLevel)) {
                val intent = Intent(this@MainActivity, ManageActivity::class.java)
                startActivityForResult(intent, 0)
            }
        }

        //offline Button
        layout_main_footer_offline.setOnTouchListener { v, event ->
            when (event.action) {
                // Same press styling for the offline button. Its screen's result is not matched by
                // any branch in onActivityResult.
                MotionEvent.ACTION_DOWN -> {
                    layout_main_footer_offline.setBackgroundResource(SharedPrefUtil.getThemeBtnLine(pref))
                    view_main_footer_offline.setTextColor(SharedPrefUtil.getBtnTextColor(pref))
                    image_main_footer_offline.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    layout_main_footer_offline.setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
                    view_main_footer_offline.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                    image_main_footer_offline.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.btnText))
                }
            }
            false
        }
        layout_main_footer_offline.setOnClickListener {
            if(PopupStatus.open(nextPopupLevel)) {
                val intent = Intent(this@MainActivity, OfflineActivity::class.java)
                startActivityForResult(intent, 0)
            }
        }

        //setting Button
        layout_main_header_setting.setOnTouchListener{ _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Rotates the setting icon 180 degrees on press, and the reverse animation
                    // plays on release or cancel. Returning false again lets the click through.
                    val rotate = AnimationUtils.loadAnimation(this, R.anim.lg_rodate_180)
                    view_main_header_setting.startAnimation(rotate)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val rotate = AnimationUtils.loadAnimation(this, R.anim.lg_rodate_180_revers)
                    view_main_header_setting.startAnimation(rotate)
                }
            }
            false
        }
        layout_main_header_setting.setOnClickListener {
            // Uses the default close = true, which is passed to ActivitySetup as the "close"
            // extra.
            openSetup()
        }

        //sync Button
        layout_main_header_play.setOnClickListener {
            // Re-reads the playlist from the database so the screen and the player both get the
            // current rows, not the cached dataList.
            val cvList = dao.selectCVList(DBSql.getYtPlaylist())
            setList(cvList)
            sendPlaylist(cvList)
        }
    }

    override fun setOther() {

        // Vertical, not reversed, so row 0 is at the top and scrollToPosition(0) shows the first
        // video.
        val lm = LayoutFilter(applicationContext, LinearLayoutManager.VERTICAL, false)
        // The adapter receives the dataList reference itself. That is why setList mutates the list
        // in place instead of replacing it.
        playlistAdapter = PlaylistAdapter(this, dataList)

        view_main_list.setHasFixedSize(true)
        view_main_list.layoutManager = lm
        view_main_list.adapter = playlistAdapter
    }

    /**
     * requestCode is always 0 here, so only resultCode and the boolean extras choose the branch. A
     * branch acts only when its extra is true, and a null Intent does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Edit finished: reload and push the new order to the player at once.
        if(resultCode == What.editFinish) {
            if(data != null && data.getBooleanExtra("end", false)) {
                val cvList = dao.selectCVList(DBSql.getYtPlaylist())
                setList(cvList)
                sendPlaylist(cvList)
            }
        } else if(resultCode == What.manageFinish) {
            if(data != null && data.getBooleanExtra("end", false)) {
                setList(dao.selectCVList(DBSql.getYtPlaylist()))
                // The alert is given What.codeSync, the same code the last branch handles. That
                // branch is what sends the playlist after a manage result.
                customAlert(What.codeSync, lang.syncPlaylist_msg, lang.syncPlaylist_title)
            }
        } else if(resultCode == What.codeSetup) {
            // Rebuilds lang from prefs and relabels the footer. Other text on screen is not
            // refreshed here.
            if(data != null && data.getBooleanExtra("langChange", false)) {
                lang = getLangObject(pref)
                setLang()
            }
        } else if(resultCode == What.codeSync) {
            if(data != null && data.getBooleanExtra("end", false)) {
                // Sends the playlist straight from the database without calling setList, because
                // the manage branch has already refreshed the list.
                sendPlaylist(dao.selectCVList(DBSql.getYtPlaylist()))
            }
        }
    }

    /**
     * Sends {"func":"playlist","data":<ids>} only when a player address is stored. Unlike
     * sendSocketIp, a failure is not retried; every failure path only scrolls to the top.
     */
    private fun sendPlaylist(cvList: ArrayList<ContentValues>) {
        if(SharedPrefUtil.getPlayerIp(pref)!= "") {
            val params = JsonObject()
            params.addProperty("func", "playlist")

            var data = ""
            // Joins YP_VIDEO_ID values in list order with commas and no trailing separator. Rows
            // with IDs a, b, c give "a,b,c", and an empty list sends "".
            for(i in 0 until cvList.size) {
                if(i != 0)
                    data += ","
                data += EtcUtil.getCVStr(cvList[i], "YP_VIDEO_ID")
            }

            params.addProperty("data", data)

            val handler = CommandHandler()
            SocketManager(SharedPrefUtil.getPlayerIp(pref), SharedPrefUtil.getPlayerPort(pref))
                    .sendAndReturn(params.toString(), object : AsyncCallBack<String> {
                        override fun call(str: String) {
                            handler.send(object : Command {
                                override fun execute() {
                                    try {
                                        if (str != "") {
                                            val element = JsonParser().parse(str)
                                            val code = element.asJsonObject.get(JsonStr.returnStr).asJsonArray[0].asJsonObject.get(JsonStr.return_cd)
                                            if (code.asString == "00000000") {
                                                // On success, row 0 is marked as the playing row,
                                                // matching a player that starts from the first
                                                // video.
                                                playlistAdapter.rowIndex = 0
                                                playlistAdapter.notifyDataSetChanged()
                                                view_main_list.scrollToPosition(0)
                                            } else {
                                                view_main_list.scrollToPosition(0)
                                                Log.e(tag, "return is not success")
                                            }
                                        } else {
                                            view_main_list.scrollToPosition(0)
                                            Log.e(tag, "result is null")
                                        }
                                    } catch (e: Exception) {
                                        view_main_list.scrollToPosition(0)
                                        Log.e(tag, e.toString())
                                    }
                                }
                            })
                        }
                    })
        }
    }

    /**
     * Resets rowIndex to -1 so no row is highlighted until a successful send or a matching
     * "notify" sets it.
     */
    private fun setList(cvList: ArrayList<ContentValues>) {
        dataList.clear()
        playlistAdapter.rowIndex = -1

        for(cv in cvList)
            dataList.add(cv)

        playlistAdapter.notifyDataSetChanged()

        // Uses the incoming list's size, which equals dataList.size after the copy.
        setPlayIcon(cvList.size)
    }

    private fun setPlayIcon(dataSize: Int) {
        if(dataSize > 0) {
            layout_main_header_play.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE, so the header keeps its layout when the list is empty.
            layout_main_header_play.visibility = View.INVISIBLE
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network?) {
            // The null check keeps repeated onAvailable calls from starting a second server
            // thread.
            if(socketThread == null) openServerSocket()
        }

        override fun onLost(network: Network?) {
            // Interrupting also closes the server socket through the override in openServerSocket.
            // Clearing the field lets a later onAvailable start a new thread.
            if(socketThread != null) socketThread?.interrupt()
            socketThread = null
        }
    }

    /**
     * Incoming messages are JSON with a "func" field, and only "notify" is handled. Its data
     * carries the player's comma-joined playlist and current index. The local list is rebuilt with
     * the same join as sendPlaylist. The highlight moves only when both strings match exactly. For
     * example, the player reports "a,b,c" with index "1" while the database holds a, b, c, so row
     * 1 is highlighted and scrolled to.
     */
    private fun openServerSocket() {
        Log.d(tag, "openServerSocket")
        val handler = CommandHandler()
        val serverSocketManager = ServerSocketManager(object : AsyncCallBack<String> {
            override fun call(str: String) {
                handler.send(object : Command {
                    override fun execute() {
                        try {
                            val element = JsonParser().parse(str)
                            when (element.asJsonObject.get(JsonStr.func).asString) {
                                "notify" -> {
                                    val data = element.asJsonObject.get(JsonStr.data).asJsonObject
                                    val player_list = EtcUtil.getJsonStr(data, "playlist")
                                    val player_list_index = EtcUtil.getJsonStr(data, "playlistIndex")

                                    val cvList = dao.selectCVList(DBSql.getYtPlaylist())
                                    var playlist = ""
                                    for (i in 0 until cvList.size) {
                                        if (i != 0)
                                            playlist += ","
                                        playlist += EtcUtil.getCVStr(cvList[i], "YP_VIDEO_ID")
                                    }
                                    if (player_list == playlist) {
                                        // A non-numeric playlistIndex throws here and is logged by
                                        // the catch below, leaving the highlight unchanged.
                                        playlistAdapter.rowIndex = player_list_index.toInt()
                                        playlistAdapter.notifyDataSetChanged()
                                        view_main_list.scrollToPosition(playlistAdapter.rowIndex)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any unknown shape, a missing field or a bad index is logged together
                            // with the raw message. Nothing is sent back.
                            Log.e(tag, e.toString())
                            Log.e(tag, str)
                            e.printStackTrace()
                        }
                    }
                })
            }
        })

        // socketThread is set before start(), so the null checks in networkCallback see the
        // running thread. Interrupting it closes the server socket, which a waiting accept
        // does not notice otherwise.
        socketThread = object : Thread(serverSocketManager) {
            override fun interrupt() {
                super.interrupt()
                serverSocketManager.close()
            }
        }
        // The started thread runs ServerSocketManager's run method, which it received as the
        // Runnable.
        socketThread?.start()
    }

    private fun openSetup(close: Boolean = true) {
        // Same PopupStatus gate as the footer buttons. The "close" extra is for ActivitySetup to
        // read.
        if(PopupStatus.open(nextPopupLevel)) {
            val intent = Intent(this@MainActivity, ActivitySetup::class.java)
            intent.putExtra("close", close)
            startActivityForResult(intent, 0)
        }
    }

    /*
    Destroy Event, Destroy related instance
     */
    override fun onDestroy() {
        // Stops the server socket thread, the connection checker and the network callback before
        // the activity is torn down.
        socketThread?.interrupt()
        connChecker.stopChecking()
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        // super.onDestroy runs last, after the socket thread, checker and callback are stopped.
        super.onDestroy()
    }

    /**
     * Static state and helpers, reachable without a MainActivity instance.
     */
    companion object {
        var OFFLINE_ACTIVITY: OfflineActivity? = null
        var FILE_SEND_ON = false

        /*
        Close related File Send.
         */
        fun SEND_FILE_CANCEL(pref: SharedPreferences) {
            // Sends {"func":"fileCancel"} to the stored player address, only if one is set. The
            // reply only decides whether a debug line is logged, and exceptions are caught without
            // any further action.
            if(SharedPrefUtil.getPlayerIp(pref) != "") {
                val params = JsonObject()
                params.addProperty("func", "fileCancel")
                params.addProperty("data", "fileCancel")

                val handler = CommandHandler()
                SocketManager(SharedPrefUtil.getPlayerIp(pref), SharedPrefUtil.getPlayerPort(pref))
                        .sendAndReturn(params.toString(), object : AsyncCallBack<String> {
                            override fun call(str: String) {
                                handler.send(object : Command {
                                    override fun execute() {
                                        try {
                                            var isSuccess = false
                                            if (str != "") {
                                                val element = JsonParser().parse(str)
                                                val code = element.asJsonObject.get(JsonStr.returnStr).asJsonArray[0].asJsonObject.get(JsonStr.return_cd)
                                                if (code.asString == "00000000")
                                                    isSuccess = true
                                            }

                                            if (isSuccess) {
                                                Log.d("TEST", "SEND_FILE_CANCEL")
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }
                                })
                            }
                        })
            }
        }
    }
}

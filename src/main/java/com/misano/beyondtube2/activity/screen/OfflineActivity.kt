/*
 * Lists the device's videos on the first page of a two-page pager, and on the second page the list
 * that a player at a stored IP address reports. The player is reached in two ways: JSON commands
 * go over SocketManager, and listing and uploading use HTTP on port 8080 through Fuel. onCreate
 * reads media only once storage read permission is granted, either at once or later in
 * onRequestPermissionsResult. The init functions retry every 100 ms until the matching fragment
 * field is set. HTTP callbacks post Bundle messages to MyHandler, which dispatches on the "func"
 * key. An upload keeps its live request in CURRENT_REQUEST and reports progress to the handler of
 * ACTIVITY_TRANSFER_PROGRESS.
 */
package com.misano.beyondtube2.activity.screen

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.MainActivity
import com.misano.beyondtube2.activity.common.CustomActivity
import com.misano.beyondtube2.activity.popup.ActivityTransferProgress
import com.misano.beyondtube2.adapter.OfflinePagerAdapter
import com.misano.beyondtube2.fragment.Offline01Fragment
import com.misano.beyondtube2.fragment.Offline02Fragment
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.util.callback.AsyncCallBack
import com.misano.common.util.callback.Command
import com.misano.common.util.callback.CommandHandler
import com.misano.common.util.obj.EtcUtil
import com.misano.common.util.obj.JsonStr
import com.misano.common.util.obj.PopupStatus
import com.misano.common.util.socket.SocketManager
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class OfflineActivity : CustomActivity(), Offline01Fragment.OnFragmentInteractionListener, Offline02Fragment.OnFragmentInteractionListener {
    override var tag = OfflineActivity::class.java.simpleName
    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }
    /**
     * Created in onCreate. getList and the upload callbacks post through it, so they throw
     * UninitializedPropertyAccessException if they run before onCreate.
     */
    lateinit var mHandler: MyHandler
    private lateinit var mContentPagerAdapter: OfflinePagerAdapter
    /**
     * Nothing in this class assigns either fragment field. The list setters test them for null,
     * and initOffline01List and initOffline02List keep retrying while they are null.
     */
    var offline01Fragment: Offline01Fragment? = null
    var offline02Fragment: Offline02Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)

        mHandler = MyHandler(this)
        // Publishes this instance through a static field on MainActivity. customFinish clears it
        // again.
        MainActivity.OFFLINE_ACTIVITY = this
        initViewPager()
        initHeader()

        // The first tab is current at start, so the check icon starts hidden. setHeader shows or
        // hides it on later tab changes.
        val imageHeaderCheck = findViewById<ImageView>(R.id.view_offline_header_check)
        imageHeaderCheck.visibility = View.INVISIBLE

        // Without the permission, no list is built here. onRequestPermissionsResult builds it once
        // the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
            }
        } else {
            val mediaList = getMediaList()

            initOffline01List(mediaList)
        }
    }

    /**
     * Turns each path into ContentValues with YO_TITLE set to the text after the last slash and
     * YO_VIDEO_ID set to the full path. For example, "/sdcard/DCIM/a.mp4" has its last slash at
     * 12, so index 13 gives "a.mp4". A path with no slash gets -1 + 1 = 0 and keeps the whole
     * string.
     */
    private fun getMediaList(): ArrayList<ContentValues> {
        val allMedia = getAllMedia()
        val mediaList: ArrayList<ContentValues> = arrayListOf()
        var cv: ContentValues
        var index: Int
        var name: String
        for (item in allMedia) {
            cv = ContentValues()
            index = item.lastIndexOf("/") + 1
            name = item.substring(index)

            cv.put("YO_TITLE", name)
            cv.put("YO_VIDEO_ID", item)
            mediaList.add(cv)
        }
        return mediaList
    }

    /**
     * Only request code 11 is handled. An empty grantResults array or a denial shows a toast and
     * closes the screen, so the device list is never built.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val mediaList = getMediaList()
                    initOffline01List(mediaList)
                } else {
                    toast(lang.use_after_agree)
                    customFinish()
                }
                return
            }
        }
    }

    /**
     * The HashSet drops duplicate paths, so the order of the result is not the cursor order. An
     * empty cursor makes getString throw, and the catch then returns what was collected, here an
     * empty list. The cursor is closed either way.
     */
    private fun getAllMedia(): ArrayList<String> {
        val hashSet = HashSet<String>()
        val projection = arrayOf(MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DISPLAY_NAME)
        val cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)
        try {
            cursor.moveToFirst()
            do {
                hashSet.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)))
            } while (cursor.moveToNext())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        return ArrayList<String>(hashSet)
    }

    /**
     * Posts itself on a new Handler every 100 ms until setOffline01List reports that the fragment
     * exists. The same ContentValues list is reused on every attempt.
     */
    private fun initOffline01List(mediaList: ArrayList<ContentValues>) {
        if (!setOffline01List(mediaList))
            Handler().postDelayed(Runnable {
                initOffline01List(mediaList)
            }, 100)
    }

    /**
     * Works like initOffline01List for the second page. MyHandler calls it after the player's list
     * arrives.
     */
    private fun initOffline02List(mediaList: ArrayList<ContentValues>) {
        if (!setOffline02List(mediaList))
            Handler().postDelayed(Runnable {
                initOffline02List(mediaList)
            }, 100)
    }

    private fun initViewPager() {
        val tabs = findViewById<TabLayout>(R.id.layout_offline_footer)

        // The adapter takes its page count from the tabs declared in the layout, so the pager and
        // the tabs have the same number of entries.
        mContentPagerAdapter = OfflinePagerAdapter(supportFragmentManager, tabs.tabCount)

        findViewById<ViewPager>(R.id.viewpager_offline).adapter = mContentPagerAdapter
        // Swiping the pager moves the tab indicator, and the tab listener below moves the pager.
        // The two listeners keep both in step in either direction.
        findViewById<ViewPager>(R.id.viewpager_offline)
                .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.layout_offline_footer)))
        findViewById<TabLayout>(R.id.layout_offline_footer).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // This must come before setHeader, because setHeader reads the pager's currentItem
                // to choose the title, the icon and whether to fetch the list.
                findViewById<ViewPager>(R.id.viewpager_offline).currentItem = tab.position
                setHeader()

                // Custom views are attached only at the end of initViewPager. A tab selected
                // before then has no custom view, and the null check skips recoloring it.
                if (tab.customView != null) {
                    val view = tab.customView

                    (view as View).findViewById<TextView>(R.id.tab).setTextColor(ContextCompat.getColor(applicationContext, R.color.tabSelectedText))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (tab.customView != null) {
                    val view = tab.customView

                    (view as View).findViewById<TextView>(R.id.tab).setTextColor(ContextCompat.getColor(applicationContext, R.color.tabUnselectedText))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        val headerTitle = findViewById<TextView>(R.id.view_offline_header_title)
        headerTitle.typeface = viewFont

        // The first tab keeps the inflated default color, while the second is set to the
        // unselected color because tab 0 is the one shown at start. getTabAt(...)!! throws if the
        // layout has fewer than two tabs.
        var view: TextView
        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as TextView
        view.text = lang.device_video
        view.typeface = viewFont
        tabs.getTabAt(0)!!.customView = view

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as TextView
        view.text = lang.offline_video
        view.typeface = viewFont
        view.setTextColor(ContextCompat.getColor(applicationContext, R.color.tabUnselectedText))
        tabs.getTabAt(1)!!.customView = view
    }

    /**
     * The back control and the check control are wired here. The check control acts only when the
     * pager is on index 1, and index 0 does nothing.
     */
    private fun initHeader() {
        val headerTitle = findViewById<TextView>(R.id.view_offline_header_title)
        headerTitle.text = lang.device_video

        val headerBack = findViewById<RelativeLayout>(R.id.layout_offline_header_back)
        headerBack.setOnClickListener({
            customFinish()
        })

        val headerCheck = findViewById<RelativeLayout>(R.id.layout_offline_header_check)
        headerCheck.setOnClickListener({
            val tabIndex = findViewById<ViewPager>(R.id.viewpager_offline).currentItem

            when (tabIndex) {
                0 ->
                    {}
                1 -> {
                    if (offline02Fragment != null)
                    {
                        // 재생중인 값 리셋
                        try
                        {
                            // A rowIndex of -1 leaves no row marked. The !! throws when
                            // offlineAdapter is null, and the empty catch swallows that, so the
                            // player command below is still sent.
                            offline02Fragment?.offlineAdapter!!.rowIndex = -1
                            offline02Fragment?.offlineAdapter!!.notifyDataSetChanged()
                        }
                        catch (e: Exception) { }

                        // TV 중지
                        if (SharedPrefUtil.getPlayerIp(pref) != "")
                        {
                            // Sends {"func":"offlineIndex","data":"0"}. From the reply, the first
                            // element of the returnStr array is read, and any return_cd other than
                            // "00000000", an empty reply or a parse exception is only logged.
                            val json = JsonObject()
                            json.addProperty("func", "offlineIndex")
                            json.addProperty("data", "0")

                            val commandHandler = CommandHandler()
                            SocketManager(SharedPrefUtil.getPlayerIp(pref), SharedPrefUtil.getPlayerPort(pref))
                                    .sendAndReturn(json.toString(), callBack = object : AsyncCallBack<String> {
                                        override fun call(result: String) {
                                            commandHandler.send(object : Command {
                                                override fun execute() {
                                                    try {
                                                        if (result != "") {
                                                            val jsonResultObject = JsonParser().parse(result).asJsonObject[JsonStr.returnStr].asJsonArray[0].asJsonObject

                                                            if (jsonResultObject[JsonStr.return_cd].asString != "00000000") {
                                                                Log.e(tag, "return is not success")
                                                            }
                                                        } else {
                                                            Log.e(tag, "result is null")
                                                        }
                                                    } catch (e: Exception) {
                                                        Log.e(tag, e.toString())
                                                    }
                                                }
                                            })
                                        }
                                    })
                        }
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * Joins the YO_VIDEO_ID of every entry with commas: two entries "/a.mp4" and "/b.mp4" give
     * "/a.mp4,/b.mp4", and an empty list gives "". callBack receives "success" only for return_cd
     * "00000000", and "error" for an empty reply, another code or an exception. When the stored IP
     * is empty, nothing is sent and callBack is never called.
     */
    private fun sendOffline(mediaList: ArrayList<ContentValues>, callBack: AsyncCallBack<String>? = null) {
        if (SharedPrefUtil.getPlayerIp(pref) != "")
        {
            val json = JsonObject()
            json.addProperty("func", "offline")

            var data = ""
            // For an empty list the range is 0..-1, so the loop body never runs.
            for (i in 0..mediaList.size - 1) {
                if (i != 0) {
                    data += ","
                }

                data += EtcUtil.getCVStr(mediaList.get(i), "YO_VIDEO_ID")
            }

            json.addProperty("data", data)

            Log.d(tag, json.toString())

            val commandHandler = CommandHandler()
            SocketManager(SharedPrefUtil.getPlayerIp(pref), SharedPrefUtil.getPlayerPort(pref))
                    .sendAndReturn(json.toString(), callBack = object : AsyncCallBack<String> {
                        override fun call(result: String) {
                            commandHandler.send(object : Command {
                                override fun execute() {
                                    try {
                                        if (result != "") {
                                            val jsonResultObject = JsonParser().parse(result).asJsonObject[JsonStr.returnStr].asJsonArray[0].asJsonObject

                                            // The reply is read the same way as the offlineIndex
                                            // reply: the first object of the returnStr array, then
                                            // its return_cd.
                                            if (jsonResultObject[JsonStr.return_cd].asString == "00000000") {
                                                callBack?.call("success")
                                            } else {
                                                Log.e(tag, "return is not success")

                                                callBack?.call("error")
                                            }
                                        } else {
                                            Log.e(tag, "result is null")

                                            callBack?.call("error")
                                        }
                                    } catch (e: Exception) {
                                        Log.e(tag, e.toString())

                                        callBack?.call("error")
                                    }
                                }
                            })
                        }
                    })
        }
    }

    /**
     * Driven by the pager's current index. Index 1 also shows the check icon and fetches the
     * player's list again through getList each time that page is selected.
     */
    private fun setHeader() {
        val tabIndex = findViewById<ViewPager>(R.id.viewpager_offline).currentItem
        when (tabIndex) {
            0 -> {
                val headerTitle = findViewById<TextView>(R.id.view_offline_header_title)
                headerTitle.text = lang.device_video

                val imageHeaderCheck = findViewById<ImageView>(R.id.view_offline_header_check)
                imageHeaderCheck.visibility = View.INVISIBLE
            }
            1 -> {
                val headerTitle = findViewById<TextView>(R.id.view_offline_header_title)
                headerTitle.text = lang.offline_video

                val imageHeaderCheck = findViewById<ImageView>(R.id.view_offline_header_check)
                imageHeaderCheck.visibility = View.VISIBLE

                getList()
            }
            else -> {}
        }
    }

    /**
     * A 200 reply's body is passed as text to MyHandler under "initOffline02List". Any other
     * status code is ignored, so the second page keeps whatever list it last had.
     */
    fun getList() {
        val playerIP = SharedPrefUtil.getPlayerIp(pref)

        // The URL is built from the stored IP with no empty check, unlike the socket commands.
        Fuel.get("http://$playerIP:8080/getList.do")
                .response { request, response, result ->
                    when (response.statusCode) {
                        200 -> {
                            val offline = String(response.body().toByteArray())
                            Log.d(tag, "offline: " + offline)

                            val message = mHandler.obtainMessage()
                            message.data.putString("func", "initOffline02List")
                            message.data.putString("offline", offline)
                            mHandler.sendMessage(message)
                        }
                        else -> { }
                    }
                }
    }

    /**
     * The Boolean is what initOffline01List uses to decide whether to retry. true means the list
     * was handed over.
     */
    private fun setOffline01List(mediaList: ArrayList<ContentValues>): Boolean {
        if (offline01Fragment != null) {
            offline01Fragment?.setList(mediaList)

            return true
        } else {
            return false
        }
    }

    /**
     * Asks the player first through getCanUpload.do, with the URL-encoded title and the file
     * length in bytes (File.length() is 0 for a missing file). Returns true once the check request
     * is queued, not when the upload succeeds. Returns false when the IP is empty or the setup
     * throws.
     */
    fun sendOffline(cv: ContentValues): Boolean {
        val ip = SharedPrefUtil.getPlayerIp(pref)

        if (ip != "")
        {
            try
            {
                val file = File(cv.getAsString("YO_VIDEO_ID"))

                Fuel.get("http://$ip:8080/getCanUpload.do?filename=${Uri.encode(cv.getAsString("YO_TITLE"))}&filesize=${file.length()}")
                        .response { request, response, result ->
                            when (response.statusCode) {
                                200 -> {
                                    val checkResult = String(response.body().toByteArray())

                                    // The player's plain-text answer picks the branch. "duplicate"
                                    // and "size" become toasts through mHandler, "ok" starts the
                                    // upload, and any other body is logged.
                                    when (checkResult) {
                                        "duplicate" -> {
                                            val message = mHandler.obtainMessage()
                                            message.data.putString("func", "toast")
                                            message.data.putString("message", lang.player_duplicate_msg)
                                            mHandler.sendMessage(message)
                                        }
                                        "size" -> {
                                            val message = mHandler.obtainMessage()
                                            message.data.putString("func", "toast")
                                            message.data.putString("message", lang.player_free_size_small)
                                            mHandler.sendMessage(message)
                                        }
                                        "ok" -> {
                                            // The progress screen starts only if PopupStatus.open
                                            // accepts nextPopupLevel. The upload below runs either
                                            // way.
                                            if (PopupStatus.open(nextPopupLevel))
                                            {
                                                // Inside this lambda, this still refers to
                                                // OfflineActivity, because Kotlin lambdas do not
                                                // rebind this.
                                                val intent = Intent(this, ActivityTransferProgress::class.java)
                                                startActivityForResult(intent, 0)
                                            }

                                            // The running upload is kept in the companion so it
                                            // can be reached while it is in progress. The response
                                            // handler sets it back to null whatever the result.
                                            CURRENT_REQUEST = Fuel.upload("http://$ip:8080/upload")
                                                    .add { FileDataPart(file, name = "filename", filename = cv.getAsString("YO_TITLE")) }
                                                    .progress { bytesWritten, totalBytes ->
                                                        val progress: Float = bytesWritten.toFloat() / totalBytes.toFloat()

                                                        val progressInt = (progress * 100).toInt().toString()

                                                        val activity = ACTIVITY_TRANSFER_PROGRESS
                                                        if (activity != null)
                                                        {
                                                            // Each progress tick sends two messages: setFileData
                                                            // with the title and the total size, then
                                                            // setProgressData with the byte count and the
                                                            // percent text. Nothing is sent while
                                                            // ACTIVITY_TRANSFER_PROGRESS is null.
                                                            var message = activity.mHandler.obtainMessage()
                                                            message.data.putString("func", "setFileData")
                                                            message.data.putString("name", cv.getAsString("YO_TITLE"))
                                                            message.data.putLong("max", totalBytes)
                                                            activity.mHandler.sendMessage(message)

                                                            message = activity.mHandler.obtainMessage()
                                                            message.data.putString("func", "setProgressData")
                                                            message.data.putLong("cnt", bytesWritten)
                                                            message.data.putString("rateText", "$progressInt%")
                                                            activity.mHandler.sendMessage(message)
                                                        }
                                                    }
                                                    .response { result ->
                                                        Log.d(tag, "sendOffline-result:" + result.toString())

                                                        CURRENT_REQUEST = null
                                                    }
                                        }
                                        else -> Log.e(tag, "sendOffline-unknownResponse")
                                    }
                                }
                                else -> { }
                            }
                        }

                return true
            }
            catch (e: Exception)
            {
                Log.e(tag, e.toString())

                e.printStackTrace()

                // If setup throws, a progress screen that is already open is closed, so it is not
                // left showing.
                ACTIVITY_TRANSFER_PROGRESS?.customFinish()

                return false
            }
        }
        else
            return false
    }

    /**
     * Accepts an entry only while the second page's list is empty. A null dataList also fails the
     * check, since null != 0, and leads to the offline_only_one toast and false.
     */
    fun setOffline02List(cv: ContentValues): Boolean {
        if (offline02Fragment != null) {
            if (offline02Fragment?.dataList?.size != 0) {
                toast(lang.offline_only_one)
                return false
            }
            offline02Fragment?.setList(cv)

            return true
        } else {
            return false
        }
    }

    /**
     * Replaces the second page's list with the player's list, with no limit on the number of
     * entries.
     */
    private fun setOffline02List(mediaList: ArrayList<ContentValues>): Boolean {
        if (offline02Fragment != null) {
            offline02Fragment?.setList(mediaList)

            return true
        } else {
            return false
        }
    }

    /**
     * Returns false when the second fragment is not set, so the caller can tell whether any scroll
     * took place.
     */
    fun scrollOffline02List(position: Int): Boolean {
        if (offline02Fragment != null) {
            offline02Fragment!!.view_offline02_list.scrollToPosition(position)

            return true
        } else {
            return false
        }
    }

    /**
     * closeBool lets the teardown run only once, even though back presses, the header back control
     * and a permission denial all call this. It closes the popup level, clears the static
     * reference on MainActivity, and then finishes.
     */
    private fun customFinish() {
        if (closeBool) {
            closeBool = false

            PopupStatus.close(PopupStatus.openLevel)

            MainActivity.OFFLINE_ACTIVITY = null
            finish()
        }
    }

    override fun onBackPressed() {
        customFinish()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Because onCreate
     * creates it, handleMessage runs on that thread and can touch views and fragments.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler(private val activity: OfflineActivity) : Handler() {

        override fun handleMessage(msg: Message) {
            // Messages without a "func" key get "", and they fall through to the empty else
            // branch.
            val func = msg.data.getString("func", "")

            when (func) {
                "toast" -> {
                    activity.toast(msg.data.getString("message"))
                }
                "initOffline02List" -> {
                    val offline = msg.data.getString("offline")
                    val mediaList: ArrayList<ContentValues> = arrayListOf()

                    // The empty-string check matters because "".split(",") returns one empty
                    // element, which would add a blank row. For example, "a.mp4,b.mp4" gives two
                    // entries, and each entry carries only YO_TITLE, with no YO_VIDEO_ID.
                    if (offline != "") {
                        val mediaArray = offline.split(",")

                        var cv: ContentValues
                        for (i in 0..mediaArray.size - 1) {
                            cv = ContentValues()
                            cv.put("YO_TITLE", mediaArray[i])
                            mediaList.add(cv)
                        }
                    }

                    activity.initOffline02List(mediaList)
                }
                else -> { }
            }
        }
    }

    companion object {
        /**
         * ACTIVITY_TRANSFER_PROGRESS is not assigned in this class. The upload progress callback
         * reads it, and the exception path in sendOffline reads it too.
         */
        var ACTIVITY_TRANSFER_PROGRESS: ActivityTransferProgress? = null
        var CURRENT_REQUEST: CancellableRequest? = null
        /**
         * This is the request code sent with requestPermissions in onCreate.
         * onRequestPermissionsResult matches it to recognize the answer.
         */
        private var MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 11
    }
}

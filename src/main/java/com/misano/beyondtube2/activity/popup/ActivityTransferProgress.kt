/*
 * Shows a modal progress popup for a video transfer that other code drives through a static
 * reference. onCreate stores the instance in OfflineActivity.ACTIVITY_TRANSFER_PROGRESS. Callers
 * post Messages to mHandler, and a "func" key in each message routes it to setFileData (name and
 * total) or setProgressData (count and rate text). The popup closes itself when the rate text
 * reads "100%", or when the user presses cancel, which first cancels
 * OfflineActivity.CURRENT_REQUEST. customFinish clears the static reference before finishing,
 * after a 200 ms animation delay.
 */
package com.misano.beyondtube2.activity.popup

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.common.CustomActivity
import com.misano.beyondtube2.activity.screen.OfflineActivity
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.util.obj.PopupStatus

class ActivityTransferProgress: CustomActivity() {
    override var tag = ActivityTransferProgress::class.java.simpleName

    /**
     * Created in onCreate, so it is bound to that thread's looper and the UI updates run there.
     * Messages whose "func" is missing or unknown fall through to "" and are ignored.
     */
    class MyHandler(private val activity: ActivityTransferProgress): Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.data.getString("func", "")) {
                "setProgressData" -> {
                    activity.setProgressData(
                        msg.data.getLong("cnt"),
                        msg.data.getString("rateText")
                    )
                }
                "setFileData" -> {
                    activity.setFileData(
                        msg.data.getString("name"),
                        msg.data.getLong("max")
                    )
                }
            }
        }
    }

    lateinit var mHandler: MyHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_progress)

        mHandler = MyHandler(this)
        // Registers this popup so that code outside it can reach mHandler and cancel through it.
        // customFinish resets the reference to null.
        OfflineActivity.ACTIVITY_TRANSFER_PROGRESS = this

        val animation = AnimationUtils.loadAnimation(this, R.anim.calc_layout_show)
        findViewById<RelativeLayout>(R.id.dp_root_layout).animation = animation

        findViewById<Button>(R.id.dp_cancel_btn).setOnTouchListener(object:
            View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        findViewById<Button>(R.id.dp_cancel_btn).setBackgroundResource(
                            SharedPrefUtil.getThemeBtnLine(
                                pref
                            )
                        )
                        findViewById<Button>(R.id.dp_cancel_btn).setTextColor(
                            SharedPrefUtil.getBtnTextColor(
                                pref
                            )
                        )
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        findViewById<Button>(R.id.dp_cancel_btn).setBackgroundResource(
                            SharedPrefUtil.getThemeBtnFill(
                                pref
                            )
                        )
                        findViewById<Button>(R.id.dp_cancel_btn).setTextColor(Color.rgb(255, 255, 255))
                    }
                }
                // Returning false lets the click listener below still fire after the style swap.
                return false
            }
        })

        findViewById<Button>(R.id.dp_cancel_btn).setOnClickListener {
            // A transfer may not be running yet, so cancel is only called on a non-null request
            // before closing.
            if(OfflineActivity.CURRENT_REQUEST != null) {
                OfflineActivity.CURRENT_REQUEST?.cancel()
            }
            customFinish()
        }

        setLang()
        setTheme()
        setSize()
    }

    override fun setTheme() {
        findViewById<LinearLayout>(R.id.dp_main_layout).setBackgroundResource(SharedPrefUtil.getTitleTheme(pref))
        findViewById<LinearLayout>(R.id.dp_title_layout).setBackgroundColor(SharedPrefUtil.getTitleColor(pref))
        findViewById<TextView>(R.id.dp_title_front_point).setBackgroundColor(SharedPrefUtil.getTitlePointColor(pref))
    }

    override fun setLang() {
        findViewById<TextView>(R.id.dp_title_text).text = lang.video_transfer
        findViewById<TextView>(R.id.dp_title_text).typeface = viewFont
        findViewById<TextView>(R.id.dp_table_data_down_text).typeface = viewFont
        findViewById<Button>(R.id.dp_cancel_btn).text = lang.cancel
        findViewById<Button>(R.id.dp_cancel_btn).typeface = viewFont
    }

    fun setFileData(name: String, max: Long) {
        findViewById<TextView>(R.id.dp_table_data_down_text).text = name
        // Sets the bar maximum, which rateSetting later divides by.
        findViewById<ProgressBar>(R.id.dp_progressBar).max = max.toInt()
        findViewById<TextView>(R.id.dp_tot_data_cnt).text = max.toInt().toString()
    }

    fun setProgressData(cnt: Long, rateText: String) {
        findViewById<TextView>(R.id.dp_now_data_cnt).text = cnt.toInt().toString()
        findViewById<ProgressBar>(R.id.dp_progressBar).progress = cnt.toInt()
        findViewById<TextView>(R.id.rate_text).text = rateText

        // Completion is detected by the exact text "100%", so the caller's rate string must use
        // that format to trigger the toast and auto-close.
        if(rateText == "100%") {
            toast(lang.add_video)
            customFinish()
        }
    }

    /**
     * Converts a count into a rounded percentage of the bar maximum. For example, 37 of a max of
     * 120 gives 30.83, which is shown as "31%".
     */
    fun rateSetting(currentCnt: Int) {
        // A maximum of 0 means no file data has been set yet, so "0%" is shown instead of
        // dividing.
        if(findViewById<ProgressBar>(R.id.dp_progressBar).max == 0) {
            findViewById<TextView>(R.id.rate_text).text = "0%"
        } else {
            val percentage = currentCnt.toDouble() / findViewById<ProgressBar>(R.id.dp_progressBar).max * 100
            findViewById<TextView>(R.id.rate_text).text = "${Math.round(percentage)}%"
        }
    }

    fun customFinish() {
        PopupStatus.close(PopupStatus.openLevel)

        val animation = AnimationUtils.loadAnimation(this, R.anim.calc_layout_hide)
        findViewById<RelativeLayout>(R.id.dp_root_layout).startAnimation(animation)
        // Clearing the static reference before finishing stops later messages from being routed to
        // this closing popup.
        OfflineActivity.ACTIVITY_TRANSFER_PROGRESS = null

        // Finishing waits 200 ms so the hide animation started above can play.
        Handler().postDelayed({
            this.finish()
            this.overridePendingTransition(R.anim.calc_layout_show, R.anim.sm_layout_hide)
        }, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back is ignored, so the only ways out are the cancel button or completion.
     */
    override fun onBackPressed() {}

    override fun setSize() {}
}

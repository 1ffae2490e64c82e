/*
 * Shows a themed confirm/cancel dialog and reports the user's choice back to the activity that
 * launched it. The title, the message and whether each button is shown all come from extras on the
 * launching intent. onCreate plays an opening animation, then runs setLang, setEvent, setOther,
 * setSize and setTheme against the inflated layout. Each button gives press feedback through a
 * touch listener. On click, a button sets a result whose code is the caller's "resultCode" extra
 * and whose "end" extra is true for confirm or false for cancel. Both clicks go through
 * customFinish, which uses closeBool so the close sequence runs once.
 */
package com.misano.beyondtube2.activity.popup

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.common.CustomActivity
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.util.obj.PopupStatus

class ActivityAlert : CustomActivity() {

    /**
     * The layout must be set before any findViewById call in the set* methods. Attaching the
     * loaded animation to the main layout lets it run when that view is first drawn.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert)
        val popupAnimation = AnimationUtils.loadAnimation(this, R.anim.calc_layout_show)
        val mainLayout = findViewById<LinearLayout>(R.id.at_main_layout)
        mainLayout.animation = popupAnimation

        setLang()
        setEvent()
        setOther()
        setSize()
        setTheme()

    }

    override fun setSize() {

    }

    override fun setTheme() {
        // Colours and drawables are read from pref through SharedPrefUtil. Both buttons start in
        // the filled style, which the touch listeners restore when a press ends.
        findViewById<LinearLayout>(R.id.at_main_layout).setBackgroundResource(SharedPrefUtil.getTitleTheme(pref))
        findViewById<LinearLayout>(R.id.at_title_layout).setBackgroundColor(SharedPrefUtil.getTitleColor(pref))
        findViewById<TextView>(R.id.at_title_front_point).setBackgroundColor(SharedPrefUtil.getTitlePointColor(pref))
        findViewById<Button>(R.id.at_confirm_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
        findViewById<Button>(R.id.at_cancel_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
    }

    override fun setLang() {
        findViewById<Button>(R.id.at_confirm_btn).text = lang.confirm
        findViewById<Button>(R.id.at_confirm_btn).typeface = viewFont
        findViewById<Button>(R.id.at_cancel_btn).text = lang.cancel
        findViewById<Button>(R.id.at_cancel_btn).typeface = viewFont
    }

    override fun setOther() {
        // A missing "msg" or "title" extra gives null, which leaves that TextView empty.
        findViewById<TextView>(R.id.at_msg).text = intent.getStringExtra("msg")
        findViewById<TextView>(R.id.at_msg).typeface = viewFont
        findViewById<TextView>(R.id.at_title).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.at_title).typeface = viewFont

        // Both buttons are shown unless the caller passes false for "confirm" or "cancel". Hiding
        // the wrapping layout with GONE also removes the space it took.
        val confirmValue = intent.getBooleanExtra("confirm", true)
        if (!confirmValue) {
            findViewById<LinearLayout>(R.id.at_confirm_btn_layout).visibility = View.GONE
        }

        val cancelValue = intent.getBooleanExtra("cancel", true)
        if (!cancelValue) {
            findViewById<LinearLayout>(R.id.at_cancel_btn_layout).visibility = View.GONE
        }

    }

    override fun setEvent() {
        // ACTION_DOWN switches to the outline style and the theme's text colour, and ACTION_UP or
        // ACTION_CANCEL restores the fill style with white text. Returning false leaves the event
        // unconsumed, so the click listener below still fires.
        findViewById<Button>(R.id.at_confirm_btn).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        findViewById<Button>(R.id.at_confirm_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnLine(pref))
                        findViewById<Button>(R.id.at_confirm_btn).setTextColor(SharedPrefUtil.getBtnTextColor(pref))
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        findViewById<Button>(R.id.at_confirm_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
                        findViewById<Button>(R.id.at_confirm_btn).setTextColor(Color.rgb(255, 255, 255))
                    }
                }
                return false
            }
        })

        findViewById<Button>(R.id.at_confirm_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent()
                intent.putExtra("end", true)
                // The caller picks the result code through the "resultCode" extra, and 8999 is
                // used when none was given.
                setResult(this@ActivityAlert.intent.getIntExtra("resultCode", 8999), intent)
                customFinish()
            }
        })



        // Gives the same press feedback as the confirm button, and also returns false so the
        // cancel click still fires.
        findViewById<Button>(R.id.at_cancel_btn).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        findViewById<Button>(R.id.at_cancel_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnLine(pref))
                        findViewById<Button>(R.id.at_cancel_btn).setTextColor(SharedPrefUtil.getBtnTextColor(pref))
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        findViewById<Button>(R.id.at_cancel_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
                        findViewById<Button>(R.id.at_cancel_btn).setTextColor(Color.rgb(255, 255, 255))
                    }
                }
                return false
            }
        })

        findViewById<Button>(R.id.at_cancel_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent()
                // "end" set to false is how the caller tells cancel apart from confirm, since both
                // use the same result code.
                intent.putExtra("end", false)
                setResult(this@ActivityAlert.intent.getIntExtra("resultCode", 8999), intent)
                customFinish()
            }
        })
    }

    /**
     * closeBool is cleared on the first call, so repeated taps during the close animation start no
     * second animation and no second finish. The hide animation runs on the main layout and
     * PopupStatus.close gets the current openLevel. finish is posted 200 ms later so the animation
     * can play before the activity goes away.
     */
    private fun customFinish() {
        if (closeBool) {
            closeBool = false
            var closeAnimation = AnimationUtils.loadAnimation(this, R.anim.calc_layout_hide)
            findViewById<LinearLayout>(R.id.at_main_layout).startAnimation(closeAnimation)
            PopupStatus.close(PopupStatus.openLevel)
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    finish()
                    overridePendingTransition(R.anim.calc_layout_show, R.anim.sm_layout_hide)
                }
            }, 200)
        }
    }

    // The alert can only be closed with its buttons
    override fun onBackPressed() {
    }
}

/*
 * Shows a timed alert popup whose title, message, duration and confirm mode come from the
 * launching intent, and reads a separate speech message aloud with text-to-speech. setOption
 * starts a bar animation and a close timer that both last "time" milliseconds, so the bar fills
 * just as the popup closes itself. In confirm mode only the button closes the popup early;
 * otherwise a tap anywhere on the layout does. customFinish shuts down speech, sets an "end"
 * result and finishes after a short hide animation, and closeBool lets that sequence run only once
 * even if a tap and the timer both fire.
 */
package com.misano.beyondtube2.activity.popup

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.common.CustomActivity
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.util.obj.PopupStatus

import java.util.Locale

class ActivityTimeoutAlert : CustomActivity(), TextToSpeech.OnInitListener {
    /**
     * Text spoken by startSpeech; it is filled from the "speechmsg" extra in setOption.
     */
    private var msg = ""
    private lateinit var myTTS: TextToSpeech

    /**
     * Runs once the speech engine is ready and picks its language from the saved setting: "kor"
     * gives Korean, "jpn" Japanese, and any other value English. The status argument is not
     * checked.
     */
    override fun onInit(status: Int) {
        when (SharedPrefUtil.getLang(pref)) {
            "kor" -> {
                myTTS.language = Locale.KOREAN
            }
            "jpn" -> {
                myTTS.language = Locale.JAPANESE
            }
            else -> {
                myTTS.language = Locale.ENGLISH
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeout_alert)
        // The activity is also the init listener, so onInit is called back on this instance.
        myTTS = TextToSpeech(this, this)

        val animation = AnimationUtils.loadAnimation(this@ActivityTimeoutAlert, R.anim.calc_layout_show)
        findViewById<LinearLayout>(R.id.ta_layout).animation = animation

        // The setup order matters: setOption must run before setEvent, because both read the
        // "confirm" extra but only setOption loads the text and starts the timers.
        setSize()
        setOption()
        setEvent()
        setLang()
        setTheme()
    }
    override fun setTheme() {
        findViewById<LinearLayout>(R.id.ta_main_layout).setBackgroundResource(SharedPrefUtil.getTitleTheme(pref))
        findViewById<LinearLayout>(R.id.ta_title_layout).setBackgroundColor(SharedPrefUtil.getTitleColor(pref))
        findViewById<TextView>(R.id.ta_down_ing).setBackgroundColor(SharedPrefUtil.getTitleColor(pref))
        findViewById<Button>(R.id.ta_confirm).setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
        findViewById<TextView>(R.id.title_point).setBackgroundColor(SharedPrefUtil.getTitlePointColor(pref))
    }

    override fun setLang() {
        findViewById<Button>(R.id.ta_confirm).text = lang.confirm
        findViewById<Button>(R.id.ta_confirm).typeface = viewFont
    }

    override fun setEvent() {
        if(intent.getBooleanExtra("confirm", false)) {
            // Swaps the button to the line style while it is pressed and back to the filled style
            // on release or cancel, giving visual press feedback.
            findViewById<Button>(R.id.ta_confirm).setOnTouchListener(object: View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            findViewById<Button>(R.id.ta_confirm).setBackgroundResource(
                                SharedPrefUtil.getThemeBtnLine(
                                    pref
                                )
                            )
                            findViewById<Button>(R.id.ta_confirm).setTextColor(SharedPrefUtil.getTitleColor(pref))
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            findViewById<Button>(R.id.ta_confirm).setBackgroundResource(
                                SharedPrefUtil.getThemeBtnFill(
                                    pref
                                )
                            )
                            findViewById<Button>(R.id.ta_confirm).setTextColor(Color.rgb(255, 255, 255))
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the click listener below
                    // still receives the tap.
                    return false
                }
            })

            findViewById<Button>(R.id.ta_confirm).setOnClickListener {
                customFinish()
            }
        } else {
            // Without confirm mode there is no visible button, so the whole popup layout acts as
            // the close target.
            findViewById<LinearLayout>(R.id.ta_layout).setOnClickListener {
                customFinish()
            }
        }
    }

    private fun setOption() {
        msg = intent.getStringExtra("speechmsg")
        findViewById<TextView>(R.id.ta_msg).text = intent.getStringExtra("msg")
        findViewById<TextView>(R.id.ta_msg).typeface = viewFont
        findViewById<TextView>(R.id.ta_title).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.ta_title).typeface = viewFont
        // Scales X from 0 to 1 with Y fixed at 1, so the countdown bar grows horizontally over
        // "time" ms (2000 if absent). The close below uses the same delay.
        val actionscale = ScaleAnimation(0f, 1f, 1f, 1f)
        actionscale.duration = intent.getLongExtra("time", 2000)
        findViewById<TextView>(R.id.ta_down_ing).startAnimation(actionscale)
        Handler().postDelayed({ customFinish() }, intent.getLongExtra("time", 2000))
        if(intent.getBooleanExtra("confirm", false)) {
            findViewById<LinearLayout>(R.id.ta_btn_layout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ta_btn_layout).visibility = View.GONE
        }
        // Speech is started 100 ms after setup instead of immediately.
        Handler().postDelayed({ startSpeech() } , 100)
    }

    private fun startSpeech() {
        // QUEUE_FLUSH drops anything still queued, so only this message is spoken.
        val utteranceId = hashCode().toString()
        myTTS.speak(msg, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
    }

    private fun customFinish() {
        // Checking and clearing the flag makes the close sequence run at most once, whichever of
        // the timer or a tap comes first.
        if(closeBool) {
            closeBool = false
            val animation = AnimationUtils.loadAnimation(this@ActivityTimeoutAlert,
                R.anim.calc_layout_hide
            )
            findViewById<LinearLayout>(R.id.ta_layout).startAnimation(animation)
            val intent = Intent()
            intent.putExtra("end", true)
            // The result code is taken from the "resultCode" extra and falls back to 9999. The
            // "end" flag is always set to true.
            setResult(
                this@ActivityTimeoutAlert.intent.getIntExtra("resultCode", 9999),
                intent
            )
            myTTS.shutdown()
            PopupStatus.close(PopupStatus.openLevel)
            // The 200 ms delay lets the hide animation play before the activity finishes.
            Handler().postDelayed({
                this@ActivityTimeoutAlert.finish()
                this@ActivityTimeoutAlert.overridePendingTransition(
                    R.anim.default_show,
                    R.anim.sm_layout_hide
                )
            }, 200)
        }
    }

    /**
     * Back is ignored, so the popup closes only through the timer, the button or a tap.
     */
    override fun onBackPressed() { }

    override fun setSize() {}
}

/*
 * Shows a settings dialog where the user picks the app language from a spinner and edits a player
 * IP, and saves both to pref. onCreate keeps the soft keyboard hidden and plays an opening
 * animation. It then runs setSize to fill the spinner, setTheme, setLang, setEvent, settingSetup
 * to load the stored values into the views, and setOther to record the language in effect on open.
 * Save writes the values and returns What.codeSetup with a "langChange" extra that tells the
 * caller whether the stored language now differs from the recorded one. The close icon, the back
 * key and save all end in customFinish, which closeBool guards so the close sequence runs once.
 */
package com.misano.beyondtube2.activity.popup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.common.CustomActivity
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.util.obj.PopupStatus
import com.misano.common.util.obj.What

class ActivitySetup : CustomActivity() {

    lateinit var currntTabLayout: LinearLayout
    private lateinit var imm: InputMethodManager
    /**
     * Holds the language code read when the dialog opened, for comparison after saving to decide
     * "langChange". setOther assigns it, so it is only valid once onCreate has finished.
     */
    private lateinit var currentLang: String

    override var tag = ActivitySetup::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)

        // Keeps the keyboard down when the window gains focus, even if the player IP field takes
        // focus.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )

        var popupAnimation = AnimationUtils.loadAnimation(this, R.anim.calc_layout_show)
        currntTabLayout = findViewById<LinearLayout>(R.id.es_tab1_content_layout)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        var mainLayout = findViewById<LinearLayout>(R.id.es_main_layout)
        mainLayout.animation = popupAnimation

        // setSize must run before settingSetup, so the adapter is in place before a selection
        // index is applied to the spinner.
        setSize()
        setTheme()
        setLang()
        setEvent()
        settingSetup()
        setOther()

        getVersion()
    }

    override fun setSize() {
        // settingSetup and saveSetup both treat positions 0, 1 and 2 as "kor", "jpn" and "eng", so
        // the first three entries of lang_array are read in that order.
        var adapter = ArrayAdapter.createFromResource(this,
                R.array.lang_array, R.layout.custom_spinner_item)
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
        findViewById<Spinner>(R.id.es_language).adapter = adapter

    }

    override fun setTheme() {
        findViewById<LinearLayout>(R.id.es_main_layout).setBackgroundResource(SharedPrefUtil.getTitleTheme(pref))
        findViewById<RelativeLayout>(R.id.es_title_layout).setBackgroundColor(SharedPrefUtil.getTitleColor(pref))
        findViewById<TextView>(R.id.es_title_front_point).setBackgroundColor(SharedPrefUtil.getTitlePointColor(pref))
        findViewById<Button>(R.id.es_save_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
    }

    override fun setOther() {
        currentLang = SharedPrefUtil.getLang(pref)
    }

    private fun getVersion() {
        try {
            // The version text is "V" followed by versionName. If the lookup throws, the stack
            // trace is printed and the text is left unchanged.
            var packageInfo = packageManager.getPackageInfo(packageName, 0)
            findViewById<TextView>(R.id.es_version_text).text = String.format("V%s", packageInfo.versionName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun settingSetup() {
        // A stored value other than the three codes matches no branch and leaves the spinner at
        // its default position, which saving would then write back as that position's code.
        when (SharedPrefUtil.getLang(pref)) {
            "kor" -> findViewById<Spinner>(R.id.es_language).setSelection(0)

            "jpn" -> findViewById<Spinner>(R.id.es_language).setSelection(1)

            "eng" -> findViewById<Spinner>(R.id.es_language).setSelection(2)
        }
        findViewById<EditText>(R.id.es_player).setText(SharedPrefUtil.getPlayerIp(pref))

    }

    /**
     * commit applies the edits before it returns, so the click handler that reads the language
     * next sees the saved value. The method always returns 3, which is the value the click handler
     * checks for. A spinner position outside 0 to 2 writes no "lang" key, so the old value stays.
     */
    private fun saveSetup(): Int {
        val editor = pref.edit()

        //언어
        when (findViewById<Spinner>(R.id.es_language).selectedItemPosition) {
            0 -> editor.putString("lang", "kor")

            1 -> editor.putString("lang", "jpn")

            2 -> editor.putString("lang", "eng")
        }

        // 플레이어 ip
        editor.putString("playerIp", findViewById<EditText>(R.id.es_player).text.toString())

        editor.commit()
        return 3
    }

    /**
     * With no focused view there is no window token and nothing to hide.
     */
    fun keyboardHide() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun setEvent() {
        // Tapping empty space in the root layout dismisses the keyboard.
        findViewById<LinearLayout>(R.id.es_root_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                keyboardHide()
            }
        })

        //x
        findViewById<LinearLayout>(R.id.es_colos_layout).setOnTouchListener(object : View.OnTouchListener {
            // Swaps the close icon on press and release. It returns false so the click listener
            // still runs.
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {

                        findViewById<ImageView>(R.id.es_colos_img).setImageResource(R.drawable.icon_main_close_60_r)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        findViewById<ImageView>(R.id.es_colos_img).setImageResource(R.drawable.icon_main_close_60_w)

                    }

                }
                return false
            }
        })
        findViewById<LinearLayout>(R.id.es_colos_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                customFinish()
            }
        })

        // 저장하기
        findViewById<Button>(R.id.es_save_btn).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        findViewById<Button>(R.id.es_save_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnLine(pref))
                        findViewById<Button>(R.id.es_save_btn).setTextColor(SharedPrefUtil.getBtnTextColor(pref))
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        findViewById<Button>(R.id.es_save_btn).setBackgroundResource(SharedPrefUtil.getThemeBtnFill(pref))
                        findViewById<Button>(R.id.es_save_btn).setTextColor(Color.rgb(255, 255, 255))

                    }
                }
                return false
            }
        })
        findViewById<Button>(R.id.es_save_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // getLang is read after the commit in saveSetup and compared with the language
                // recorded at open. For example, changing "kor" to "eng" sends langChange true,
                // while saving the same language sends false.
                if (saveSetup() == 3) {
                    var intent = Intent()
                    if (SharedPrefUtil.getLang(pref) != currentLang) {
                        intent.putExtra("langChange", true)
                    } else {
                        intent.putExtra("langChange", false)
                    }
                    setResult(What.codeSetup, intent)
                    customFinish()

                }
            }
        })

    }

    /**
     * Works the same way as the alert's close: closeBool blocks a second run, and finish is posted
     * 200 ms after the hide animation starts. The keyboard is hidden first so it is not left open
     * over the closing dialog.
     */
    private fun customFinish() {
        if (closeBool) {
            closeBool = false
            keyboardHide()
            var closeAnimation = AnimationUtils.loadAnimation(this, R.anim.calc_layout_hide)
            findViewById<LinearLayout>(R.id.es_main_layout).startAnimation(closeAnimation)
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

    /**
     * Back goes through the same close path but sets no result, so the caller does not receive
     * What.codeSetup.
     */
    override fun onBackPressed() {
        customFinish()
    }

}

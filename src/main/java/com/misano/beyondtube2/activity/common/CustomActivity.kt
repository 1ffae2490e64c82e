/*
 * Base activity that other screens extend, loading shared preferences, a language object with its
 * matching view font, a number font and database access in onCreate. The stored "lang" preference
 * decides which Lang subclass and font are used, and the system locale fills it in when no known
 * value is stored. progressON and progressOFF share loadingInActivity, loadingView and closeBool
 * to show at most one full-screen loading overlay, whose icon flips in a loop until it is removed.
 * The two alert helpers launch popup activities only when PopupStatus.open accepts the current
 * popup level, passing their arguments as intent extras.
 */
package com.misano.beyondtube2.activity.common

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.popup.ActivityAlert
import com.misano.beyondtube2.activity.popup.ActivityTimeoutAlert
import com.misano.beyondtube2.util.lang.Lang
import com.misano.beyondtube2.util.lang.Lang_en
import com.misano.beyondtube2.util.lang.Lang_ja
import com.misano.beyondtube2.util.lang.Lang_ko
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.manager.db.BeyondDBHelper
import com.misano.common.manager.db.DBDao
import com.misano.common.util.ani.CustomFlipInY
import com.misano.common.util.obj.PopupStatus
import com.daimajia.androidanimations.library.YoYo
import java.util.Locale

open class CustomActivity : AppCompatActivity() {

    // tag
    protected open var tag = CustomActivity::class.java.simpleName
    /**
     * Assigned in onCreate, so reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pref: SharedPreferences             // shared preferences
    /**
     * Stays English until onCreate replaces it, and customTimeoutAlert reads it for its default
     * speechmsg each time it is called.
     */
    var lang: Lang = Lang_en()                          // language

    // lang sub object; sets the view font and falls back to the system language when none is stored
    protected fun getLangObject(pref: SharedPreferences): Lang{
        val sp_lang = SharedPrefUtil.getLang(pref)
        // "cna" and "eng" both give English with the gdic font. Any other value, including none,
        // goes to the else branch.
        when(sp_lang){
            "cna" -> {
                viewFont = ResourcesCompat.getFont(this, R.font.gdic)!!
                return Lang_en()
            }
            "eng" -> {
                viewFont = ResourcesCompat.getFont(this, R.font.gdic)!!
                return Lang_en()
            }
            "jpn" -> {
                viewFont = ResourcesCompat.getFont(this, R.font.hggp)!!
                return Lang_ja()
            }
            "kor" -> {
                viewFont = ResourcesCompat.getFont(this, R.font.nngd)!!
                return Lang_ko()
            }
            else -> {
                // Writes a code from the system locale and calls itself again, which ends in a
                // known branch when SharedPrefUtil.getLang reads that key back. For example,
                // locale "fr" stores "kor" and returns Lang_ko. commit() writes synchronously, so
                // the value is saved before the recursive read.
                when (Locale.getDefault().language) {
                    "ja" -> {
                        pref.edit().putString("lang", "jpn").commit()
                        return getLangObject(pref)
                    }
                    "en" -> {
                        pref.edit().putString("lang", "eng").commit()
                        return getLangObject(pref)
                    }
                    else -> {
                        pref.edit().putString("lang", "kor").commit()
                        return getLangObject(pref)
                    }
                }
            }
        }
    }

    /**
     * Assigned only inside getLangObject.
     */
    open lateinit var viewFont: Typeface    // View Font
    open lateinit var numberFont: Typeface  // Number Font
    /**
     * Copied from PopupStatus.nextLevel once in onCreate, so later changes to PopupStatus do not
     * update it.
     */
    var nextPopupLevel: Int = 1             // Next Popup count
        protected set

    // Database
    protected open lateinit var beyondDBHelper: BeyondDBHelper
    open lateinit var dao: DBDao
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pref = PreferenceManager.getDefaultSharedPreferences(this)
        // Must run after pref is set, because getLangObject reads pref and also assigns viewFont.
        lang = getLangObject(pref)
        numberFont = ResourcesCompat.getFont(this, R.font.gdic)!!

        // count
        nextPopupLevel = PopupStatus.nextLevel

        // DB
        beyondDBHelper = BeyondDBHelper.getInstance(this)
        // The dao wraps the helper instance that BeyondDBHelper.getInstance returns for this
        // context.
        dao = DBDao(beyondDBHelper)

    }

    /**
     * These hooks are empty here and are never called by this class. Subclasses override them and
     * decide when to call them.
     */
    open fun setTheme() {
        // set theme
    }

    open fun setLang() {
    }

    open fun setSize() {
        // set component size
    }

    open fun setEvent() {
        // set component event
    }

    open fun setOther() {
        // set other things,,,
    }

    fun toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        val toast = Toast.makeText(this, message, duration)
        toast.show()
    }


    // loading Image
    protected var loadingInActivity: Activity? = null
    protected var loadingView: View? = null
    /**
     * Does nothing while an overlay is already tracked. progressOFF must clear loadingInActivity
     * before another call can show one.
     */
    fun progressON(activity: Activity, message: String = "") {
        if (loadingInActivity == null) {
            loadingInActivity = activity
            loadingInActivity?.let { loadingActivity ->
                if (loadingView == null) {
                    val inflater: LayoutInflater =
                            loadingActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    loadingView = inflater.inflate(R.layout.activity_loading_progress2, null)
                    loadingView?.let { loadingView ->
                        closeBool = false
                        val loadingView_Icon = loadingView.findViewById<RelativeLayout>(R.id.loading_icon_layout)
                        val loadingView_msg = loadingView.findViewById<TextView>(R.id.loading_msg)
                        loadingView_msg.text = message
                        // This listener consumes taps on the overlay, so views underneath cannot
                        // be touched while loading.
                        loadingView.setOnClickListener {
                            // 닫기 막음 (cancel 이벤트)
                        }
                        loadingActivity.addContentView(loadingView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

                        // Ani
                        loadingView_Icon.post {
                            flipInAni(loadingView_Icon)
                        }
                    }
                }
            }
        }
    }


    protected var closeBool = true
    protected fun flipInAni(logo: RelativeLayout) {
        // Each 1500 ms flip restarts itself when it ends, so the animation loops while the overlay
        // shows.
        YoYo.with(CustomFlipInY())
                .duration(1500)
                .onEnd {
                    // Once progressOFF sets closeBool, the current flip finishes and no new one is
                    // scheduled.
                    if (!closeBool) flipInAni(logo)
                }.playOn(logo)
    }

    /**
     * Does nothing when no overlay is shown.
     */
    fun progressOFF() {
        if (loadingInActivity != null) {
            if (loadingView != null) {
                closeBool = true
                // The cast throws if the view has no parent.
                val rootView = loadingView?.parent as ViewGroup
                rootView.removeView(loadingView)
                // Both fields are reset so that progressON can create a fresh overlay.
                loadingView = null
                loadingInActivity = null
            }
        }
    }

    // 팝업(알림창)
    fun customTimeoutAlert(resultCode: Int, msg: String,
               title : String="",
               time : Long =4000,
               confirm : Boolean = true,
               speechmsg : String= lang.check_msg
)
    {
        // When PopupStatus.open rejects the level, no popup appears and nothing is reported. Both
        // helpers use request code 0, so the resultCode extra is what tells callers which alert
        // returned.
        if(PopupStatus.open(nextPopupLevel)) {
            val intent = Intent(this, ActivityTimeoutAlert::class.java)
            intent.putExtra("title", title)
            intent.putExtra("msg", msg)
            intent.putExtra("time", time)
            intent.putExtra("speechmsg", speechmsg)
            intent.putExtra("resultCode", resultCode)
            intent.putExtra("confirm", confirm)
            intent.putExtra("level", nextPopupLevel)
            startActivityForResult(intent, 0)
        }
    }

    // 팝업(알림창)
    fun customAlert(resultCode: Int, msg: String,
                    title : String="",
                    confirm : Boolean = true,
                    cancel : Boolean = true)
    {
        // Gated the same way as customTimeoutAlert. This popup gets a cancel flag instead of a
        // timeout and speech message.
        if(PopupStatus.open(nextPopupLevel)) {
            val intent = Intent(this, ActivityAlert::class.java)
            intent.putExtra("title", title)
            intent.putExtra("msg", msg)
            intent.putExtra("resultCode", resultCode)
            intent.putExtra("confirm", confirm)
            intent.putExtra("cancel", cancel)
            intent.putExtra("level", nextPopupLevel)
            startActivityForResult(intent, 0)
        }
    }
}

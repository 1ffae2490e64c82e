/*
 * Checks two popups on the main screen. One is the timed alert, which speaks a message, closes
 * after its time and returns a result. The other is the loading overlay, which progressON adds to
 * the content view and progressOFF removes. Time moves only when the test idles with idleFor, so
 * each wait in a popup or in the overlay's animation is passed by idling at least that long.
 */
package com.misano.beyondtube2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.misano.beyondtube2.activity.MainActivity
import com.misano.beyondtube2.activity.popup.ActivityTimeoutAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowTextToSpeech
import android.os.Looper
import java.time.Duration
import java.util.Locale

class PopupTest : AppTest() {

    @Test
    fun timedPopupSpeaksFillsAndClosesByItself() {
        // With lang set to kor and Korean available to the speech engine, the popup is expected to
        // speak check_msg in Korean.
        pref.edit().putString("lang", "kor").commit()
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN)
        val main = start(MainActivity::class.java)
        // Request code 77, a 1000 ms lifetime and no confirm button, so the button layout is GONE.
        main.customTimeoutAlert(77, "Saved", "Done", time = 1000, confirm = false)
        val popup = next(main, ActivityTimeoutAlert::class.java)
        assertEquals("Saved", popup.findViewById<TextView>(R.id.ta_msg).text.toString())
        assertEquals(View.GONE, popup.findViewById<View>(R.id.ta_btn_layout).visibility)
        // the host's part: the speech engine, which has Korean, is ready
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
        idleFor(200)
        assertEquals(main.lang.check_msg, tts.lastSpokenText)
        assertEquals(Locale.KOREAN, tts.currentLanguage)
        // Once the 1000 ms have passed, the popup finishes by itself with result code 77 and end
        // set to true in its intent.
        idleFor(1000)
        assertTrue(popup.isFinishing)
        assertEquals(77, shadowOf(popup).resultCode)
        assertEquals(true, shadowOf(popup).resultIntent.getBooleanExtra("end", false))
    }

    @Test
    fun timedPopupClosesOnConfirm() {
        val main = start(MainActivity::class.java)
        // Here the confirm button shows; a click sets result 78 at once, and the popup is
        // finishing after 300 ms of idling, long before its 60 s.
        main.customTimeoutAlert(78, "Check", time = 60000)
        val popup = next(main, ActivityTimeoutAlert::class.java)
        popup.findViewById<View>(R.id.ta_confirm).performClick()
        assertEquals(78, shadowOf(popup).resultCode)
        idleFor(300)
        assertTrue(popup.isFinishing)
    }

    @Test
    fun loadingOverlayShowsBlocksAndGoes() {
        // The flip loops while the overlay shows: frames come with the clock, as on a device.
        ShadowChoreographer.setPaused(true)
        val main = start(MainActivity::class.java)
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        val before = content.childCount
        main.progressON(main, "Loading")
        // A second progressON while the overlay shows adds no second overlay and keeps the first
        // message.
        main.progressON(main, "Again")
        assertEquals(before + 1, content.childCount)
        val overlay = content.getChildAt(before)
        assertEquals("Loading", overlay.findViewById<TextView>(R.id.loading_msg).text.toString())
        // The overlay has its own click listener, so taps on it stay with the overlay.
        assertTrue(overlay.hasOnClickListeners())
        idleFor(100)
        // After 100 ms the flip has turned or faded the icon.
        assertTrue(overlay.findViewById<View>(R.id.loading_icon_layout).rotationY != 0f || overlay.findViewById<View>(R.id.loading_icon_layout).alpha < 1f)
        main.progressOFF()
        assertEquals(before, content.childCount)
        assertNull(overlay.parent)
        // the flip under way ends, and no other starts
        idleFor(1600)
        // No task left on the main looper shows that the animation stopped with the removed
        // overlay.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        main.progressON(main, "Next")
        assertEquals(before + 1, content.childCount)
        main.progressOFF()
        idleFor(1600)
    }
}

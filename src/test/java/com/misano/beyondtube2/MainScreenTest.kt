/*
 * Checks MainActivity's labels and playlist, and the settings popup ActivitySetup. video builds a
 * YT_PLAYLIST row whose thumbnail URL points at the search service. The tests cover the English
 * footer labels, the play button hidden on an empty playlist, and the language taken from the
 * system on first run. They also cover saving language and player address through settings, and
 * closing settings without saving.
 */
package com.misano.beyondtube2

import android.content.ContentValues
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.misano.beyondtube2.activity.MainActivity
import com.misano.beyondtube2.activity.popup.ActivitySetup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config

class MainScreenTest : AppTest() {

    private fun video(id: String, title: String) = ContentValues().apply {
        put("YP_VIDEO_ID", id); put("YP_TITLE", title); put("YP_THUMBNAIL", "${AppTest.startYouTube().rootUrl}vi/$id/mqdefault.jpg")
    }

    @Test
    fun mainShowsLabelsAndTheCurrentPlaylist() {
        // Rows stored before start appear in main's list in the order they were inserted.
        dao.insertListAuto("YT_PLAYLIST", arrayListOf(video("a1", "First"), video("b2", "Second")), "SYSTEM")
        val main = start(MainActivity::class.java)
        // The labels are English because AppTest stores lang as eng.
        assertEquals("Edit list", main.findViewById<TextView>(R.id.view_main_footer_edit).text.toString())
        assertEquals("Manager", main.findViewById<TextView>(R.id.view_main_footer_manage).text.toString())
        assertEquals("Offline", main.findViewById<TextView>(R.id.view_main_footer_offline).text.toString())
        assertEquals(listOf("First", "Second"), main.view_main_list().texts(R.id.view_playlist_title))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_main_header_play).visibility)
    }

    @Test
    fun emptyPlaylistHidesPlay() {
        val main = start(MainActivity::class.java)
        // With no playlist rows the play button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.layout_main_header_play).visibility)
    }

    @Test
    @Config(qualifiers = "ja")
    fun firstRunTakesTheLanguageOfTheSystem() {
        // Removing lang makes this start a first run. Under the ja qualifier main stores jpn and
        // shows the Lang_ja labels.
        pref.edit().remove("lang").commit()
        val main = start(MainActivity::class.java)
        assertEquals("jpn", pref.getString("lang", ""))
        assertEquals(com.misano.beyondtube2.util.lang.Lang_ja().edit_list, main.findViewById<TextView>(R.id.view_main_footer_edit).text.toString())
    }

    @Test
    fun settingsSaveLanguageAndPlayerAndRelabelMain() {
        val main = start(MainActivity::class.java)
        main.findViewById<View>(R.id.layout_main_header_setting).performClick()
        val setup = next(main, ActivitySetup::class.java)
        assertEquals("V1.0", setup.findViewById<TextView>(R.id.es_version_text).text.toString())
        // Spinner position 2 shows the stored eng; position 0, chosen below, saves as kor.
        assertEquals(2, setup.findViewById<Spinner>(R.id.es_language).selectedItemPosition)
        // The field shows the playerIp that AppTest stored.
        assertEquals("127.0.0.1", setup.findViewById<EditText>(R.id.es_player).text.toString())

        setup.findViewById<Spinner>(R.id.es_language).setSelection(0)
        setup.findViewById<EditText>(R.id.es_player).setText("127.0.0.2")
        setup.findViewById<View>(R.id.es_save_btn).performClick()
        // returnResult idles 300 ms for the popup's delayed close, then hands its result to main,
        // which relabels itself.
        returnResult(setup, main)

        assertEquals("kor", pref.getString("lang", ""))
        assertEquals("127.0.0.2", pref.getString("playerIp", ""))
        // The footer now shows the Korean label for editing the list.
        assertEquals("목록 편집", main.findViewById<TextView>(R.id.view_main_footer_edit).text.toString())
    }

    @Test
    fun settingsCloseWithoutSaving() {
        val main = start(MainActivity::class.java)
        main.findViewById<View>(R.id.layout_main_header_setting).performClick()
        val setup = next(main, ActivitySetup::class.java)
        setup.findViewById<EditText>(R.id.es_player).setText("127.0.0.2")
        // The close area discards the edit: the preference keeps its old address and no result
        // intent is set.
        setup.findViewById<View>(R.id.es_colos_layout).performClick()
        idleFor(300)
        assertEquals("127.0.0.1", pref.getString("playerIp", ""))
        assertNull(org.robolectric.Shadows.shadowOf(setup).resultIntent)

        // back closes it as well, and a new one can open
        main.findViewById<View>(R.id.layout_main_header_setting).performClick()
        val again = next(main, ActivitySetup::class.java)
        // Back also finishes the popup without a result.
        again.onBackPressed()
        idleFor(300)
        assertNull(org.robolectric.Shadows.shadowOf(again).resultIntent)
        assertEquals(true, again.isFinishing)
    }

    /**
     * Finds main's playlist RecyclerView for the texts helper.
     */
    private fun MainActivity.view_main_list() = findViewById<android.support.v7.widget.RecyclerView>(R.id.view_main_list)
}

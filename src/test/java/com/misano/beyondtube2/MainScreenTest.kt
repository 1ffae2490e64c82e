package com.misano.beyondtube2

import android.widget.TextView
import com.misano.beyondtube2.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Test
    fun mainShowsFooterLabels() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Edit list", activity.findViewById<TextView>(R.id.view_main_footer_edit).text.toString())
    }
}

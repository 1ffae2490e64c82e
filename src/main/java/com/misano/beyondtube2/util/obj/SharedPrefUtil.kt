/*
 * Reads stored app settings from a caller-supplied SharedPreferences, each getter falling back to
 * a fixed default when its key is absent. Theme getters return drawable resource ids, color
 * getters return packed color ints, and player getters return address and port values. Nothing is
 * written here, so these values must be saved elsewhere under the same keys.
 */
package com.misano.beyondtube2.util.obj

import android.content.SharedPreferences
import android.graphics.Color

import com.misano.beyondtube2.R

object SharedPrefUtil {
    fun getLang(sharedPreferences: SharedPreferences): String {
        return sharedPreferences.getString("lang", "")
    }

    fun getCurrentInfoIdx(sharedPreferences: SharedPreferences): Int {
        // -1 means no index has been saved, so callers must check for it before using the value as
        // an index.
        return sharedPreferences.getInt("currentInfoIdx", -1)
    }

    fun getTitleTheme(sharedPreferences: SharedPreferences): Int {
        return sharedPreferences.getInt("titletheme", R.drawable.background_theme_1)
    }

    fun getTitleColor(sharedPreferences: SharedPreferences): Int {
        // Color.rgb packs full alpha, so rgb(47, 73, 103) becomes 0xFF2F4967.
        return sharedPreferences.getInt("titlecolor", Color.rgb(47, 73, 103))
    }

    fun getTitlePointColor(sharedPreferences: SharedPreferences): Int {
        // The point color and the button text color share a default but are read from separate
        // keys.
        return sharedPreferences.getInt("pointcolor", Color.rgb(218, 88, 89))
    }

    fun getBtnTextColor(sharedPreferences: SharedPreferences): Int {
        return sharedPreferences.getInt("btntextcolor", Color.rgb(218, 88, 89))
    }

    fun getThemeBtnFill(sharedPreferences: SharedPreferences): Int {
        return sharedPreferences.getInt("btnfilltheme", R.drawable.background_theme_1_btn_fill)
    }

    fun getThemeBtnLine(sharedPreferences: SharedPreferences): Int {
        return sharedPreferences.getInt("btnlinetheme", R.drawable.background_theme_1_btn_line)
    }

    fun getPlayerIp(sharedPreferences: SharedPreferences): String {
        return sharedPreferences.getString("playerIp", "")
    }

    fun getPlayerPort(sharedPreferences: SharedPreferences): Int {
        // This default, 9365, sits one below the video port default of 9366 read by
        // getPlayerVideoPort.
        return sharedPreferences.getInt("playerPort", 9365)
    }

    fun getPlayerVideoPort(sharedPreferences: SharedPreferences): Int {
        return sharedPreferences.getInt("playerVideoPort", 9366)
    }

    fun getLip(sharedPreferences: SharedPreferences): String {
        return sharedPreferences.getString("lip", "")
    }
}

/*
 * Reads values from ContentValues and Gson JsonObjects, falling back to an empty string or zero.
 * Inserts separators into fixed-length digit strings for display, and turns a JsonArray of flat
 * objects into a list of ContentValues. The formatters return input of any other length unchanged.
 */
package com.misano.common.util.obj

import android.content.ContentValues
import android.os.Build
import android.text.Html

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

public object EtcUtil {

    public fun getCVStr(cv: ContentValues, key: String): String {
        if (cv.containsKey(key)) {
            return cv.get(key).toString()
        }
        return ""
    }

    /**
     * A missing key and a value that does not parse as an Int both give 0; the parse failure is
     * printed, not thrown.
     */
    public fun getCVInt(cv: ContentValues, key: String): Int {
        try {
            if (cv.containsKey(key)) {
                return Integer.parseInt(cv.get(key).toString())
            }
        } catch (e : Exception){
            e.printStackTrace()
        }
        return 0
    }

    public fun getJsonStr(jo: JsonObject, key: String): String {
        var str = ""
        // Gives "" only when the key is absent; a present value goes through asString.
        if (jo.get(key) != null) {
            str = jo.get(key).asString
        }
        return str
    }

    public fun getPhonText(str: String): String {
        var phonTxt = str;
        // Ten digits split 3-3-4, e.g. "1234567890" gives "123-456-7890"; eleven digits split
        // 3-4-4.
        when (str.length) {
            10 ->
                phonTxt =
                    str.substring(0, 3) + "-" + str.substring(3, 6) + "-" + str.substring(6);

            11 ->
                phonTxt =
                    str.substring(0, 3) + "-" + str.substring(3, 7) + "-" + str.substring(7);
        }
        return phonTxt;
    }

    public fun getTimeText(str: String): String {
        var time = str;
        // Six characters gain colons, e.g. "093015" gives "09:30:15".
        if (str.length == 6) {
            time = str.substring(0, 2) + ":" + str.substring(2, 4) + ":" + str.substring(4);
        }
        return time;
    }

    public fun getDateText(str: String): String {
        var date = str;
        if (str.length == 8) {
            date = str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6);
        }
        return date;
    }

    public fun getMonthText(str: String): String {
        var date = str;
        if (str.length == 6) {
            date = str.substring(0, 4) + "-" + str.substring(4);
        }
        return date;
    }

    public  fun lpad(oriStr : String, padStr : String, padSize : Int) : String {
        var resultStr = oriStr;
        // Prepends the whole padStr on each pass, e.g. lpad("7", "0", 3) gives "007".
        while(resultStr.length < padSize) {
            resultStr = padStr + resultStr;
        }
        return resultStr;
    }

    public fun getDaysAgo(daysAgo : Int) : Date {
        var calendar = Calendar.getInstance();
        // A negative daysAgo moves forward in time; the time of day is kept from now.
        calendar.add(Calendar.DAY_OF_YEAR,  -(daysAgo));
        var resDate = calendar.getTime();
        return  resDate
    }

    public  fun convertJsonArrToCvList(list : JsonArray) : ArrayList<ContentValues> {

        var rList = ArrayList<ContentValues>();
        for(post:JsonElement in list) {
            var cv = ContentValues();
            // Each element must be a JSON object; every value is stored through asString, so
            // numbers become String entries.
            for(key in post.asJsonObject.keySet()) {
                cv.put(key, post.asJsonObject.get(key).asString);
            }
            rList.add(cv);
        }
        return rList;
    }

    public fun fromHtml(html: String): String {
        // FROM_HTML_MODE_LEGACY is used on API 24 and up; older versions use the single-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            return Html.fromHtml(html).toString()
        }
    }

}

/*
 * Formats dates with SimpleDateFormat and reshapes fixed-length digit strings into dotted display
 * forms. The methods that take a pattern and an optional date fall back to the current time when
 * the date is null. The reshaping methods return an empty string when the input has the wrong
 * length.
 */
package com.misano.common.util.obj

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

public object DateFormat {

    /**
     * The default pattern gives the 14-character digit string that changeDateType and
     * changeDateType2 expect.
     */
    public fun getSysdate(pattern : String = "yyyyMMddHHmmss", date: Date? = null) : String {
        var sysdate = Date()
        var resp = SimpleDateFormat(pattern).format(date ?: sysdate)
        return resp
    }

    public fun getNextDay(pattern : String = "yyyyMMddHHmmss", date: Date? = null) : String {
        var sysdate = Date()
        val simpleDateFormat = SimpleDateFormat(pattern)
        val calendar = Calendar.getInstance()
        calendar.time = date ?: sysdate
        // Adding one DAY_OF_YEAR lets Calendar roll the month and year over at their ends.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        var resp = simpleDateFormat.format(calendar.getTime())
        return resp
    }

    public  fun changeDateType(str : String) : String {

        if(str.length != 14) {
            return ""
        }
        var yyyy = str.substring(0, 4)
        var mm = str.substring(4, 6)
        var dd = str.substring(6, 8)
        var HH = str.substring(8, 10)
        var mi = str.substring(10, 12)
        var ss = str.substring(12, 14)

        return "${yyyy}.${mm}.${dd} ${HH}:${mi}:${ss}"

    }

    public  fun changeDateType2(str : String) : String {

        if(str.length != 14) {
            return ""
        }
        // Starts at index 2, so the output has a two-digit year.
        var yyyy = str.substring(2, 4)
        var mm = str.substring(4, 6)
        var dd = str.substring(6, 8)
        var HH = str.substring(8, 10)
        var mi = str.substring(10, 12)
        var ss = str.substring(12, 14)

        return "${yyyy}.${mm}.${dd} ${HH}:${mi}:${ss}"

    }

    public  fun changeDateType3(str : String) : String {

        // Expects an 8-character string in the form yyyyMMdd.
        if(str.length != 8) {
            return ""
        }
        var yyyy = str.substring(0, 4)
        var mm = str.substring(4, 6)
        var dd = str.substring(6, 8)

        return "${yyyy}.${mm}.${dd}"

    }

    public fun getNowFormatDate() : String{
        return getSysdate("yyyy.MM.dd HH:mm:ss")
    }

}

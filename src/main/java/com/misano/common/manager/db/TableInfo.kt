/*
 * Builds the audit column names of the YT_ tables from a two-letter table prefix, an underscore
 * and a suffix, such as YP_INDT. getTableExtra returns these names for the three known tables and
 * an empty list for any other, and DBSql uses getStartStr for the update column. The fields are
 * private and read only through getters here.
 */
package com.misano.common.manager.db

object TableInfo {
    private var ub: String = "_"

    // 확장명 추가
    private var eStr: String = ""
    private var indt: String = "INDT"
    private var inid: String = "INID"
    private var updt: String = "UPDT"
    private var upid: String = "UPID"

    fun getUb(): String { return ub }
    fun getEStr(): String { return eStr }
    fun getIndt(): String { return indt }
    fun getInid(): String { return inid }
    fun getUpdt(): String { return updt }
    fun getUpid(): String { return upid }

    fun getStartStr(tableName: String): String {
        return when (tableName) {
            "YT_PLAYLIST" -> "YP"
            "YT_SAVE_INFO" -> "YI"
            "YT_SAVE_LIST" -> "YL"
            else -> ""
        }
    }

    /**
     * Leaves out any empty suffix and keeps the order INDT, INID, UPDT, UPID.
     */
    private fun getExtraArrayList(tableName: String, indt: String, inid: String, updt: String, upid: String): ArrayList<String> {
        val array: ArrayList<String> = arrayListOf()
        if(indt.isNotEmpty()) { array.add("${getStartStr(tableName)}${ub}${indt}") }
        if(inid.isNotEmpty()) { array.add("${getStartStr(tableName)}${ub}${inid}") }
        if(updt.isNotEmpty()) { array.add("${getStartStr(tableName)}${ub}${updt}") }
        if(upid.isNotEmpty()) { array.add("${getStartStr(tableName)}${ub}${upid}") }
        return array
    }

    /**
     * YT_PLAYLIST gives YP_INDT, YP_INID, YP_UPDT and YP_UPID; an unknown table gives an empty
     * list.
     */
    fun getTableExtra(tableName: String): ArrayList<String> {
        return when (tableName) {
            "YT_PLAYLIST" -> getExtraArrayList(tableName, indt, inid, updt, upid)
            "YT_SAVE_INFO" -> getExtraArrayList(tableName, indt, inid, updt, upid)
            "YT_SAVE_LIST" -> getExtraArrayList(tableName, indt, inid, updt, upid)
            else -> arrayListOf()
        }
    }
}

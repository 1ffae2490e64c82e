/*
 * Builds SQLite query text for the YT_ tables and returns it for callers to run. getSelectionKey
 * and getArgsKey both walk PrimaryKeys.get in the same order, so the placeholders of one line up
 * with the values of the other for the same table. Optional filters come from ContentValues
 * through EtcUtil.getCVStr, and an empty value drops the condition. Most queries open with where
 * 1=1 so any optional condition can start with and.
 */
package com.misano.common.manager.db

import android.content.ContentValues

import com.misano.common.util.obj.EtcUtil

object DBSql {
    /**
     * Counts all rows, or with a non-empty updt only rows whose update column sorts after it; for
     * YT_PLAYLIST and updt 'A' the added line is and YP_UPDT > 'A'.
     */
    fun getTableCntSql(tableName: String, updt: String): String {
        val buffer = StringBuffer()
        buffer.append("select  count(*) CNT ")
        buffer.append("from    ${tableName} ")
        buffer.append("where   1=1         ")
        if(updt.isNotEmpty()) {
            // 작은따옴표를 이스케이프하여 문자열 리터럴을 벗어나지 않도록 함
            buffer.append("and ${TableInfo.getStartStr(tableName)}_UPDT > '${updt.replace("'", "''")}' ")
        }
        return "$buffer"
    }

    /**
     * Counts rows matching one primary key; the caller binds the values from getArgsKey for the
     * same table.
     */
    fun getCntSql(tableName: String): String {
        return "select count(*) CNT  from   ${tableName}  where  ${getSelectionKey(tableName)}"
    }

    fun select(tableName: String): String {
        val buffer = StringBuffer()
        buffer.append("select  *  ")
        buffer.append("from    ${tableName} ")
        return "$buffer"
    }

    /**
     * Puts and before every key but the first: YT_SAVE_LIST gives YL_INFO_IDX = ? and YL_SEQ = ?,
     * and a table without keys gives an empty string.
     */
    fun getSelectionKey(tableName: String): String {
        val array = PrimaryKeys.get(tableName)
        var selectionKey = ""

        for(i in array.indices) {
            if(i == 0) {
                selectionKey += " ${array[i]} = ? "
            } else {
                selectionKey += " and ${array[i]} = ? "
            }
        }

        return selectionKey
    }

    fun getArgsKey(tableName: String, contentValues: ContentValues): Array<String> {
        val array = PrimaryKeys.get(tableName)
        val argsKey = Array(array.size) { "" }

        // Reads each key column in key order; a column missing from contentValues becomes the text
        // null through Kotlin's toString on a null value.
        for(i in array.indices) {
            argsKey[i] = contentValues[array[i]].toString()
        }

        return argsKey
    }

    // 재생목록
    fun selectYtPlaylist(whereValues: ContentValues? = null, orderBy: String? = null): String {
        // A null whereValues is read as an empty set, so useyn is empty and no filter is added; a
        // given value goes into the SQL without quotes.
        val useyn: String = EtcUtil.getCVStr(whereValues ?: ContentValues(), "useyn")
        val buffer = StringBuffer()
        buffer.append("select   YP_IDX ")
        buffer.append(",        YP_VIDEO_ID ")
        buffer.append(",        YP_TITLE ")
        buffer.append(",        YP_THUMBNAIL ")
        buffer.append(",        YP_USEYN ")
        buffer.append(",        YP_INDT ")
        buffer.append(",        YP_INID ")
        buffer.append(",        YP_UPDT ")
        buffer.append(",        YP_UPID ")
        buffer.append("from     YT_PLAYLIST ")
        buffer.append("where    1=1 ")
        if(useyn.isNotEmpty()) buffer.append("and YP_USEYN  = ${useyn} ")
        // Without orderBy rows come in YP_IDX order; a given orderBy is inserted as the whole
        // ordering clause.
        if(orderBy == null) buffer.append("order by YP_IDX ") else buffer.append("order by ${orderBy} ")
        return "$buffer"
    }

    fun getYtPlaylist(whereValues: ContentValues? = null, orderBy: String? = null): String {
        val buffer = StringBuffer()
        buffer.append("select   YP_VIDEO_ID ")
        buffer.append(",        YP_TITLE ")
        buffer.append(",        YP_THUMBNAIL ")
        buffer.append("from     YT_PLAYLIST ")
        buffer.append("where    1=1 ")
        if(orderBy == null) buffer.append("order by YP_IDX ") else buffer.append("order by ${orderBy} ")
        return "$buffer"
    }

    // 저장된 정보
    fun getYtSaveInfo(whereValues: ContentValues? = null, orderBy: String? = null): String {
        val buffer = StringBuffer()
        buffer.append("select   YI_IDX ")
        buffer.append(",        YI_NAME ")
        buffer.append("from     YT_SAVE_INFO ")
        buffer.append("where    1=1 ")
        if(orderBy == null) buffer.append("order by YI_IDX ") else buffer.append("order by ${orderBy} ")
        return "$buffer"
    }

    // 저장된 정보의 이름들
    fun getYtSaveInfoName(): String {
        val buffer = StringBuffer()
        buffer.append("select   YI_NAME ")
        buffer.append("from     YT_SAVE_INFO ")
        // Only names starting with Playlist and a space are listed, sorted as text, so Playlist 9
        // comes before Playlist 10.
        buffer.append("where    YI_NAME like 'Playlist %' ")
        buffer.append("order by YI_NAME desc")
        return "$buffer"
    }

    // 저장된 정보의 다음 인덱스 (최대 인덱스 + 1)
    fun getYtSaveInfoNewIdx(): String {
        val buffer = StringBuffer()
        // MAX is NULL on an empty table, so IFNULL gives 1; with a highest YI_IDX of 4 the result
        // is 5.
        buffer.append("select   IFNULL(MAX(YI_IDX)+1, 1) YI_IDX ")
        buffer.append("from     YT_SAVE_INFO ")
        return "$buffer"
    }

    // 저장목록
    fun getYtSaveList(whereValues: ContentValues? = null, orderBy: String? = null): String {
        val infoIdx: String = EtcUtil.getCVStr(whereValues ?: ContentValues(), "infoIdx")
        val buffer = StringBuffer()
        // The YL_ columns are renamed to the YP_ names that getYtPlaylist returns, so both results
        // have the same column names.
        buffer.append("select   YL_VIDEO_ID as YP_VIDEO_ID")
        buffer.append(",        YL_TITLE as YP_TITLE ")
        buffer.append(",        YL_THUMBNAIL as YP_THUMBNAIL ")
        buffer.append("from     YT_SAVE_LIST ")
        buffer.append("where    1=1 ")
        // Limits rows to one saved info entry when infoIdx is given; the default order YL_SEQ is
        // the second key column of YT_SAVE_LIST.
        if(infoIdx.isNotEmpty()) buffer.append("and YL_INFO_IDX = ${infoIdx} ")
        if(orderBy == null) buffer.append("order by YL_SEQ ") else buffer.append("order by ${orderBy} ")
        return "$buffer"
    }

    // 오프라인 목록
    fun getYtOffline(whereValues: ContentValues? = null, orderBy: String? = null): String {
        val idx: String = EtcUtil.getCVStr(whereValues ?: ContentValues(), "idx")
        val buffer = StringBuffer()
        buffer.append("select   YO_VIDEO_ID ")
        buffer.append(",        YO_TITLE ")
        buffer.append("from     YT_OFFLINE ")
        buffer.append("where    1=1 ")
        if(idx.isNotEmpty()) buffer.append("and YO_IDX = ${idx} ")
        if(orderBy == null) buffer.append("order by YO_IDX ") else buffer.append("order by ${orderBy} ")
        return "$buffer"
    }
}

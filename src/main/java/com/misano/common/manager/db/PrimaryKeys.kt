/*
 * Maps a table name to its primary key columns in order; unknown names get an empty array.
 */
package com.misano.common.manager.db

object PrimaryKeys {
    fun get(str: String): Array<String> {
        return when (str) {
            "YT_PLAYLIST" -> arrayOf("YP_IDX")
            "YT_SAVE_INFO" -> arrayOf("YI_IDX")
            "YT_SAVE_LIST" -> arrayOf("YL_INFO_IDX", "YL_SEQ")
            else -> arrayOf()
        }
    }
}

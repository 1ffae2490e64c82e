/*
 * Builds response strings in a fixed JSON envelope: a "return" array with one status object
 * holding return_cd, return_msg and return_cnt, optionally followed by a "result" member. Prebuilt
 * strings cover the success and error cases. getJsonString serialises rows of ContentValues into
 * "result" by hand, using the shared punctuation constants. The two other builders place a string
 * or a JsonObject there.
 */
package com.misano.common.util.obj

import android.content.ContentValues

import com.google.gson.JsonObject

import java.util.ArrayList

public object JsonStr {

    public  val dq = "\""
    public val cm = ","
    public  val cl = ":"
    public  val co = "{"
    public  val cc = "}"
    public  val bo = "["
    public  val bc = "]"
    public  val func = "func"
    public  val data = "data"
    public  val returnStr = "return"
    public  val return_cd = "return_cd"
    public  val return_msg = "return_msg"
    public  val return_cnt = "return_cnt"
    public  val result = "result"
    /**
     * Ends just after the opening quote of the return_cnt value, so the row count and the closing
     * quote must follow.
     */
    public  val successPre = "{\"return\":[{\"return_cd\":\"00000000\",\"return_msg\":\"success\",\"return_cnt\":\""
    public  val successStr = "{\"return\":[{\"return_cd\":\"00000000\",\"return_msg\":\"success\",\"return_cnt\":\"0\"}]}"
    /**
     * These payloads share the success shape, with return_cnt "0" and no result member; only
     * return_cd and return_msg differ.
     */
    public  val failStr = "{\"return\":[{\"return_cd\":\"90000001\",\"return_msg\":\"[ERROR] error has occurred.\",\"return_cnt\":\"0\"}]}"
    public  val systemErrorStr = "{\"return\":[{\"return_cd\":\"90000002\",\"return_msg\":\"[SYSTEM_ERROR] system error has occurred.\",\"return_cnt\":\"0\"}]}"
    public  val dbErrorStr = "{\"return\":[{\"return_cd\":\"90000000\",\"return_msg\":\"[DB_ERROR] DB error has occurred.\",\"return_cnt\":\"0\"}]}"
    public  val jsonErrorStr = "{\"return\":[{\"return_cd\":\"90000100\",\"return_msg\":\"[JSON_ERROR] Json Syntax Exception\",\"return_cnt\":\"0\"}]}"
    public  val divErrorStr = "{\"return\":[{\"return_cd\":\"80000000\",\"return_msg\":\"div error\",\"return_cnt\":\"0\"}]}"

    /**
     * One row {a=1} gives
     * {"return":[{"return_cd":"00000000","return_msg":"success","return_cnt":"1"}],"result":[{"a":"1"}]}.
     * An empty list gives "result":[]. Every value is quoted, with quotes, backslashes, line breaks
     * and tabs escaped, and a null value becomes "null". Any exception returns "".
     */
    public fun getJsonString(list: ArrayList<ContentValues>): String {
        var rStr: String = "";
        try {
            var buffer = StringBuffer();
            // For three rows the prefix ends with "return_cnt":"3"}],"result":[ which closes the
            // status object and opens the result array.
            buffer.append(successPre).append(list.size).append(dq).append(cc).append(bc).append(cm).append(dq).append(result).append(dq).append(cl).append(bo);
            var listIdx = 0;
            for (post in list) {
                var keys = post.keySet();
                buffer.append(co);
                var kSIdx = 0;
                for (key in keys) {
                    // Backslashes are escaped first; doing it after the quote step would double
                    // the backslashes just inserted.
                    buffer.append(dq).append(key).append(dq).append(cl).append(dq).append("${post.get(key)}".replace("\\", "\\\\").replace(dq, "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")).append(dq);
                    kSIdx++;
                    // Commas go only between pairs, counted against the key set size, so none
                    // follows the last pair.
                    if (kSIdx < keys.size) {
                        buffer.append(cm);
                    }
                }
                buffer.append(cc);
                listIdx++;
                if (listIdx < list.size) {
                    buffer.append(cm);
                }
            }
            buffer.append(bc).append(cc);
            rStr = buffer.toString();
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return rStr;
    }

    public fun getJsonStringOneResult(
        cd: String,
        msg: String,
        cnt: String,
        result: String
    ): String {
        // The pieces are concatenated as given, so result appears as a quoted string value.
        return "{\"return\":[{\"return_cd\":\"" + cd + "\",\"return_msg\":\"" + msg + "\",\"return_cnt\":\"" + cnt + "\"}], \"result\":\"" + result + "\"}";
    }

    public fun getJsonStringObjResult(
        cd: String,
        msg: String,
        cnt: String,
        result: JsonObject
    ): String {
        // The JsonObject's toString is spliced in, so result is a nested object rather than a
        // string.
        return "{\"return\":[{\"return_cd\":\"" + cd + "\",\"return_msg\":\"" + msg + "\",\"return_cnt\":\"" + cnt + "\"}], \"result\":" + result + "}";
    }

}

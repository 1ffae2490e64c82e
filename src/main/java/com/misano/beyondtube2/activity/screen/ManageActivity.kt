/*
 * Shows the saved playlists stored in YT_SAVE_INFO and lets the user save the current YT_PLAYLIST
 * contents under a new name, overwrite a saved one, open one, delete one, or clear the current
 * playlist. Each action runs in two steps: a handler stores a pending name or index in one of the
 * temp fields and calls customAlert, then onActivityResult matches the result code, runs the
 * private method for it only when the returned intent carries "end" = true, and resets that temp
 * field. Every save or open writes the "currentInfoIdx" preference, and refreshList uses it to put
 * that playlist first in dataList.
 */
package com.misano.beyondtube2.activity.screen

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.common.CustomActivity
import com.misano.beyondtube2.adapter.LayoutFilter
import com.misano.beyondtube2.adapter.SaveInfoAdapter
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.manager.db.DBSql
import com.misano.common.manager.db.SaveVO
import com.misano.common.util.obj.EtcUtil
import com.misano.common.util.obj.PopupStatus
import com.misano.common.util.obj.What

import kotlinx.android.synthetic.main.activity_manage.*

import java.util.ArrayList

class ManageActivity : CustomActivity() {
    override var tag = ManageActivity::class.java.simpleName

    /**
     * The one list instance the adapter holds; refreshList clears and refills it in place and then
     * notifies the adapter, so the adapter is never rebuilt.
     */
    val dataList = ArrayList<ContentValues>()
    lateinit var saveInfoAdapter: SaveInfoAdapter
    /**
     * Name-entry overlay; null means it is not on screen. The save-new click and onBackPressed
     * check it, and hideInputView expects it to be non-null and sets it back to null.
     */
    var inputView: View? = null
    /**
     * Name waiting for confirmation; savePlaylistNew does nothing while it is empty, and
     * onActivityResult empties it again after the dialog result.
     */
    private var tempSaveName = ""
    /**
     * Pending row indexes for open, overwrite and delete, with -1 meaning none; this class only
     * resets them to -1 in onActivityResult, and the matching private method skips its work while
     * the value is -1.
     */
    var tempOpenIdx = -1
    var tempSaveIdx = -1
    var tempDeleteIdx = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage)

        val layoutManager = LayoutFilter(applicationContext, RecyclerView.VERTICAL, false)

        saveInfoAdapter = SaveInfoAdapter(this,dataList)
        view_manage_list.setHasFixedSize(true)
        view_manage_list.layoutManager = layoutManager
        view_manage_list.adapter = saveInfoAdapter

        view_manage_header_title.text = lang.edit_list
        view_manage_header_title.typeface = viewFont
        view_manage_save_new.text = lang.save_new
        view_manage_save_new.typeface = viewFont

        layout_manage_header_back.setOnClickListener {
            customFinish()
        }

        view_manage_header_delete.setOnClickListener {
            customAlert(What.deletePlaylistAll, lang.deletePlaylistAll_msg, lang.deletePlaylistAll_title)
        }

        // Only changes the pressed-state background. Returning false leaves the event unconsumed,
        // so the click listener below still fires.
        layout_manage_save_new.setOnTouchListener { v, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    layout_manage_save_new.setBackgroundColor(ContextCompat.getColor(this, R.color.listSelected))
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    layout_manage_save_new.setBackgroundColor(ContextCompat.getColor(this, R.color.background))
                }
            }
            false
        }

        layout_manage_save_new.setOnClickListener {
            // The guard stops a second tap from stacking another overlay on the first.
            if (inputView == null) {
                val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                inputView = inflater.inflate(R.layout.input_new, null)
                inputView!!.setOnClickListener {
                    hideInputView()
                }
                // The overlay fills the whole window over the existing content. A tap on its
                // background closes it the same way as the back key does.
                addContentView(inputView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))

                inputView!!.findViewById<EditText>(R.id.edit_input_new).typeface = viewFont

                inputView!!.findViewById<EditText>(R.id.edit_input_new).hint = lang.save_new
                inputView!!.findViewById<EditText>(R.id.edit_input_new).setSelection(inputView!!.findViewById<EditText>(R.id.edit_input_new).text.length)
                inputView!!.findViewById<EditText>(R.id.edit_input_new).requestFocus()

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Forces the keyboard open for the EditText that has just taken focus.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

                // Returning true for the Done action consumes it, so Done on the keyboard neither
                // saves nor closes the overlay.
                inputView!!.findViewById<EditText>(R.id.edit_input_new).setOnEditorActionListener { v, actionId, event ->
                    actionId == EditorInfo.IME_ACTION_DONE
                }

                inputView!!.findViewById<ImageView>(R.id.btn_input_new_clear).setOnTouchListener { v, event ->
                    when(event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            inputView!!.findViewById<ImageView>(R.id.btn_input_new_clear).setColorFilter(ContextCompat.getColor(this, R.color.thumbnailEmpty))
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            inputView!!.findViewById<ImageView>(R.id.btn_input_new_clear).setColorFilter(ContextCompat.getColor(this, R.color.point))
                        }
                    }
                    false
                }

                // When the field is already empty the button closes the overlay; otherwise it only
                // clears the text.
                inputView!!.findViewById<ImageView>(R.id.btn_input_new_clear).setOnClickListener {
                    if (inputView!!.findViewById<EditText>(R.id.edit_input_new).text.toString() == "") {
                        hideInputView()
                    } else {
                        inputView!!.findViewById<EditText>(R.id.edit_input_new).setText("", TextView.BufferType.EDITABLE)
                    }
                }

                inputView!!.findViewById<ImageView>(R.id.btn_input_new_save).setOnTouchListener { v, event ->
                    when(event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            inputView!!.findViewById<ImageView>(R.id.btn_input_new_save).setColorFilter(ContextCompat.getColor(this, R.color.thumbnailEmpty))
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            inputView!!.findViewById<ImageView>(R.id.btn_input_new_save).setColorFilter(ContextCompat.getColor(this, R.color.point))
                        }
                    }
                    false
                }

                inputView!!.findViewById<ImageView>(R.id.btn_input_new_save).setOnClickListener {
                    var newName = ""
                    if (inputView!!.findViewById<EditText>(R.id.edit_input_new).text.toString() == "") {
                        // Derive the next default name from the first existing "Playlist N" entry
                        var idx = 0
                        // Each row is parsed for the number after "Playlist ", and the first row
                        // in query order that gives a nonzero number ends the loop. For "Playlist
                        // 3", start is 0 + 9, the substring is "3", and newName becomes "Playlist
                        // 4". For "My songs", indexOf gives -1, so start is 8 and the substring is
                        // "". toInt then throws, the error is ignored and idx stays 0. If no row
                        // matches, the name is "Playlist 1".
                        for (saveInfo in dao.selectCVList(DBSql.getYtSaveInfoName())) {
                            val name = EtcUtil.getCVStr(saveInfo,"YI_NAME")
                            try {
                                val start = name.indexOf("Playlist ") + 9
                                val result = name.substring(start)
                                idx = result.toInt()
                            } catch (e: Throwable) {
                            }
                            if (idx != 0) {
                                break
                            }
                        }
                        idx += 1
                        newName = "Playlist $idx"
                    } else {
                        newName = inputView!!.findViewById<EditText>(R.id.edit_input_new).text.toString()
                    }
                    // The overlay stays open here; savePlaylistNew closes it only after the user
                    // confirms.
                    tempSaveName = newName
                    val soft = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    soft.hideSoftInputFromWindow(inputView!!.findViewById<EditText>(R.id.edit_input_new).windowToken, 0)

                    customAlert(What.savePlaylistNew, "${lang.savePlaylistNew_msg}\n[$tempSaveName]", lang.savePlaylistNew_title)
                }
            }
        }

        refreshList()
    }

    private fun deletePlaylist() {
        // List rows are deleted before the info row, using the same index. If the deleted playlist
        // was the current one, the preference is reset to -1. Without that reset, refreshList
        // would still set rowIndex 0 and mark an unrelated first row.
        if (tempDeleteIdx != -1) {
            val whereArgs = arrayOf(tempDeleteIdx.toString())
            dao.delete("YT_SAVE_LIST", "YL_INFO_IDX = ?", whereArgs)
            dao.delete("YT_SAVE_INFO", "YI_IDX = ?", whereArgs)

            if (tempDeleteIdx == SharedPrefUtil.getCurrentInfoIdx(pref)) {
                val editor = pref.edit()
                editor.putInt("currentInfoIdx", -1)
                editor.commit()
            }

            refreshList()
            toast(lang.deletePlaylist)
        }
    }

    /**
     * Overwrites a saved playlist. Its old YT_SAVE_LIST rows are removed and the current
     * YT_PLAYLIST rows are copied in with YL_SEQ numbered from 1 in query order, so three rows get
     * 1, 2 and 3. The YT_SAVE_INFO row and its name are kept. An empty current playlist leaves the
     * saved one with no rows.
     */
    private fun savePlaylist() {
        if (tempSaveIdx != -1) {
            dao.delete("YT_SAVE_LIST", "YL_INFO_IDX = ?", arrayOf(tempSaveIdx.toString()))

            var i = 0
            val newList = ArrayList<SaveVO>()
            for (playlist in dao.selectCVList(DBSql.getYtPlaylist())) {
                i++
                val videoId = EtcUtil.getCVStr(playlist, "YP_VIDEO_ID")
                val title = EtcUtil.getCVStr(playlist, "YP_TITLE")
                val thumbnail = EtcUtil.getCVStr(playlist, "YP_THUMBNAIL")
                val values = ContentValues()
                values.put("YL_INFO_IDX", tempSaveIdx)
                values.put("YL_SEQ", i)
                values.put("YL_VIDEO_ID", videoId)
                values.put("YL_TITLE", title)
                values.put("YL_THUMBNAIL", thumbnail)
                newList.add(SaveVO("YT_SAVE_LIST", values))
            }
            dao.saveListAuto(newList, "SYSTEM")

            val editor = pref.edit()
            editor.putInt("currentInfoIdx", tempSaveIdx)
            editor.commit()

            refreshList()
            toast(lang.savePlaylist)
        }
    }

    /**
     * Replaces all of YT_PLAYLIST with the saved rows for tempOpenIdx. It then marks that playlist
     * as current and closes this screen, returning What.manageFinish with "end" = true to the
     * caller.
     */
    private fun openPlaylist() {
        if (tempOpenIdx != -1) {
            val bindParams = ContentValues()
            bindParams.put("infoIdx", tempOpenIdx)
            val newList = dao.selectCVList(DBSql.getYtSaveList(bindParams))

            dao.delete("YT_PLAYLIST")
            dao.insertListAuto("YT_PLAYLIST", newList, "SYSTEM")

            val editor = pref.edit()
            editor.putInt("currentInfoIdx", tempOpenIdx)
            editor.commit()

            toast(lang.loadPlaylist)

            val data = Intent()
            data.putExtra("end", true)
            setResult(What.manageFinish, data)
            customFinish()
        }
    }

    private fun savePlaylistNew() {
        if (tempSaveName != "") {
            // The new index comes from a query returning a string. toInt throws if that string is
            // not numeric.
            val newInfoIdx = dao.selectString(DBSql.getYtSaveInfoNewIdx()).toInt()

            val newInfoList = ArrayList<SaveVO>()
            val newInfoValues = ContentValues()
            newInfoValues.put("YI_IDX", newInfoIdx)
            newInfoValues.put("YI_NAME", tempSaveName)
            // The info row goes into the batch first, followed by its list rows, so the whole
            // playlist is passed to saveListAuto in one call.
            newInfoList.add(SaveVO("YT_SAVE_INFO",newInfoValues))

            var i = 0
            for (playlist in dao.selectCVList(DBSql.getYtPlaylist())) {
                i++
                val videoId = EtcUtil.getCVStr(playlist, "YP_VIDEO_ID")
                val title = EtcUtil.getCVStr(playlist, "YP_TITLE")
                val thumbnail = EtcUtil.getCVStr(playlist, "YP_THUMBNAIL")
                val values = ContentValues()
                values.put("YL_INFO_IDX", newInfoIdx)
                values.put("YL_SEQ", i)
                values.put("YL_VIDEO_ID", videoId)
                values.put("YL_TITLE", title)
                values.put("YL_THUMBNAIL", thumbnail)
                newInfoList.add(SaveVO("YT_SAVE_LIST",values))
            }

            dao.saveListAuto(newInfoList, "SYSTEM")

            // The name overlay is still on screen from the save click, so it is removed here once
            // the save is confirmed.
            hideInputView()

            val editor = pref.edit()
            editor.putInt("currentInfoIdx", newInfoIdx)
            editor.commit()

            refreshList()
            toast(lang.savePlaylist)
        }
    }

    /**
     * rowIndex is reset to -1 first, and is set to 0 only when a current playlist is recorded. For
     * info indexes 1, 2 and 3 with current 2, the order becomes 2, 1, 3 and rowIndex is 0. If the
     * current index matches no row, the rest are still added and rowIndex is still 0.
     */
    private fun refreshList() {
        saveInfoAdapter.rowIndex = -1
        dataList.clear()

        val currentIdx = SharedPrefUtil.getCurrentInfoIdx(pref)
        val newList = dao.selectCVList(DBSql.getYtSaveInfo())
        if (currentIdx != -1) {
            // Current playlist goes first, followed by the rest
            for (value in newList) {
                if (EtcUtil.getCVInt(value,"YI_IDX") == currentIdx) {
                    dataList.add(value)
                    break
                }
            }
            for (value in newList) {
                if (EtcUtil.getCVInt(value,"YI_IDX") != currentIdx) {
                    dataList.add(value)
                }
            }
            saveInfoAdapter.rowIndex = 0
        } else {
            for (value in newList) {
                dataList.add(value)
            }
        }
        saveInfoAdapter.notifyDataSetChanged()
    }

    /**
     * The keyboard is hidden before the overlay is removed, because the EditText's window token is
     * taken from the overlay while it is still attached. The parent cast assumes the overlay was
     * added by addContentView.
     */
    fun hideInputView() {
        val soft = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        soft.hideSoftInputFromWindow(inputView!!.findViewById<EditText>(R.id.edit_input_new).windowToken, 0)
        val targetView = inputView!!.parent as ViewGroup
        targetView.removeView(inputView)
        inputView = null
    }

    /**
     * Dispatch uses resultCode, not requestCode. Each pending temp value is reset whether or not
     * the user confirmed, so a cancelled dialog leaves nothing pending for the next action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == What.deletePlaylistAll) {
            if (intent != null && intent.getBooleanExtra("end", false)) {
                // Only the current YT_PLAYLIST is emptied; saved playlists and the current-index
                // preference are left as they are.
                dao.delete("YT_PLAYLIST")
                toast(lang.deletePlaylistAll)

                val data = Intent()
                data.putExtra("end", true)
                setResult(What.manageFinish, data)
                customFinish()
            }
        } else if (resultCode == What.savePlaylistNew) {
            if (intent != null && intent.getBooleanExtra("end", false)) {
                savePlaylistNew()
            }
            tempSaveName = ""
        } else if (resultCode == What.openPlaylist) {
            if (intent != null && intent.getBooleanExtra("end", false)) {
                openPlaylist()
            }
            tempOpenIdx = -1
        } else if (resultCode == What.savePlaylist) {
            if (intent != null && intent.getBooleanExtra("end", false)) {
                savePlaylist()
            }
            tempSaveIdx = -1
        } else if (resultCode == What.deletePlaylist) {
            if (intent != null && intent.getBooleanExtra("end", false)) {
                deletePlaylist()
            }
            tempDeleteIdx = -1
        }
    }

    /**
     * closeBool guards against a second finish, for example from a double tap on back, so
     * PopupStatus.close and finish run once.
     */
    private fun customFinish() {
        if (closeBool) {
            closeBool = false
            PopupStatus.close(PopupStatus.openLevel)
            finish()
        }
    }

    /**
     * Back closes the name overlay first, and leaves the screen only when no overlay is shown.
     */
    override fun onBackPressed() {
        if (inputView != null) {
            hideInputView()
        } else {
            customFinish()
        }
    }
}

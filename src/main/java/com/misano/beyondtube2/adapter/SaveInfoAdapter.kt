/*
 * Turns each ContentValues row of dataList into a list item that shows the row's YI_NAME and three
 * icon buttons for opening, saving and deleting that entry in ManageActivity. Each button gets a
 * touch listener that tints the icon while it is held. It also gets a click listener that writes
 * the row's YI_IDX into the matching temp field of the activity and then asks the activity for a
 * confirmation alert tagged with a What code. The adapter performs no open, save or delete itself,
 * so the activity must read that temp field when the alert is answered. rowIndex picks the one
 * row, if any, that is drawn with the selected background.
 */
package com.misano.beyondtube2.adapter

import android.content.ContentValues
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.screen.ManageActivity
import com.misano.common.util.obj.EtcUtil
import com.misano.common.util.obj.What

/**
 * The activity and the list are held by reference, so changes made to dataList appear only after a
 * notify call; each row is expected to carry YI_NAME and a YI_IDX whose text parses as an Int.
 */
class SaveInfoAdapter(var activity: ManageActivity, var dataList: ArrayList<ContentValues>) : RecyclerView.Adapter<SaveInfoAdapter.VideoViewHolder>() {

    /**
     * Position of the highlighted row; the default of -1 matches no adapter position, so every row
     * starts with the plain background color.
     */
    var rowIndex = -1

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val layout_save_info_root : RelativeLayout = view.findViewById(R.id.layout_save_info_root)
        val view_save_info_name : TextView = view.findViewById(R.id.view_save_info_name)
        val btn_save_info_open : ImageView = view.findViewById(R.id.btn_save_info_open)
        val btn_save_info_save : ImageView = view.findViewById(R.id.btn_save_info_save)
        val btn_save_info_delete : ImageView = view.findViewById(R.id.btn_save_info_delete)

        /**
         * adapterPosition is -1 (RecyclerView.NO_POSITION) while the holder has no valid position,
         * for example during removal, and that value must not reach notifyItemChanged.
         */
        override fun onClick(v: View?) {
            if (adapterPosition == -1) return
            notifyItemChanged(adapterPosition)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.save_info_item_row, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Both background branches and all listeners are set on every bind because holders are
     * recycled; each listener captures this row's data, so a reused holder acts on the row it
     * shows now.
     */
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        if (rowIndex == position) {
            holder.layout_save_info_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.listSelected))
        } else {
            holder.layout_save_info_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
        }
        val data = dataList[position]
        holder.view_save_info_name.text= EtcUtil.fromHtml(data.get("YI_NAME").toString())
        holder.view_save_info_name.typeface = activity.viewFont

        // Returning false leaves the event unconsumed, so the click listener below still receives
        // the gesture; ACTION_CANCEL also restores the point colour, so a press that slides off
        // the icon does not leave it tinted.
        holder.btn_save_info_open.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        holder.btn_save_info_open.setColorFilter(ContextCompat.getColor(activity, R.color.point))
                    }

                    MotionEvent.ACTION_DOWN -> {
                        holder.btn_save_info_open.setColorFilter(ContextCompat.getColor(activity, R.color.thumbnailEmpty))
                    }
                }
                return false
            }
        })
        holder.btn_save_info_open.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // A missing YI_IDX turns into the text "null" and, like any non-numeric value,
                // makes toInt throw NumberFormatException before the alert appears.
                activity.tempOpenIdx = data.get("YI_IDX").toString().toInt()
                // The message is the localized text, a line break, then the raw name in brackets;
                // for a name My List the second line reads [My List].
                activity.customAlert(What.openPlaylist, activity.lang.openPlaylist_msg+"\n"+"["+data.get("YI_NAME")+"]", activity.lang.openPlaylist_title)
            }
        })

        holder.btn_save_info_save.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        holder.btn_save_info_save.setColorFilter(ContextCompat.getColor(activity, R.color.point))
                    }

                    MotionEvent.ACTION_DOWN -> {
                        holder.btn_save_info_save.setColorFilter(ContextCompat.getColor(activity, R.color.thumbnailEmpty))
                    }
                }
                return false
            }
        })
        holder.btn_save_info_save.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity.tempSaveIdx = data.get("YI_IDX").toString().toInt()
                activity.customAlert(What.savePlaylist, activity.lang.savePlaylist_msg+"\n"+"["+data.get("YI_NAME")+"]", activity.lang.savePlaylist_title)
            }
        })

        holder.btn_save_info_delete.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        holder.btn_save_info_delete.setColorFilter(ContextCompat.getColor(activity, R.color.point))
                    }

                    MotionEvent.ACTION_DOWN -> {
                        holder.btn_save_info_delete.setColorFilter(ContextCompat.getColor(activity, R.color.thumbnailEmpty))
                    }
                }
                return false
            }
        })
        holder.btn_save_info_delete.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity.tempDeleteIdx = data.get("YI_IDX").toString().toInt()
                activity.customAlert(What.deletePlaylist, activity.lang.deletePlaylist_msg+"\n"+"["+data.get("YI_NAME")+"]", activity.lang.deletePlaylist_title)
            }
        })
    }
}

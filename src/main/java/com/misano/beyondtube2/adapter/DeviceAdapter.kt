/*
 * Lists videos as selectable rows with a title and a thumbnail, and lets the user hand a row to
 * the owning OfflineActivity through its add button. Thumbnails load through a Picasso instance
 * built with a VideoRequestHandler, so custom "video:" style URIs can be resolved. The single
 * highlighted row is tracked in rowIndex. A successful sendOffline call updates it, and every bind
 * then repaints each row's background from it.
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
import com.misano.beyondtube2.activity.screen.OfflineActivity
import com.misano.beyondtube2.handler.VideoRequestHandler
import com.squareup.picasso.Picasso

import java.util.ArrayList

class DeviceAdapter(var activity: OfflineActivity,
                     var dataList: ArrayList<ContentValues>)
    :RecyclerView.Adapter<DeviceAdapter.VideoViewHolder>(){

    /**
     * Index of the highlighted row; -1 means no row matches, so every row shows the normal
     * background.
     */
    var rowIndex = -1
    var videoRequestHandler: VideoRequestHandler = VideoRequestHandler()
    /**
     * Built once per adapter so the custom video handler is registered before any load; the
     * default Picasso instance would not know this scheme.
     */
    var picassoInstance: Picasso = Picasso.Builder(activity)
        .addRequestHandler(videoRequestHandler)
        .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.device_item_row
                ,parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {

        // Both branches set the background, because recycled holders would otherwise keep the
        // highlight of the row they last showed.
        if(rowIndex == position){
            holder.layout_device_root
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.listSelected))
        }else{
            holder.layout_device_root
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
        }

        val contentValues = dataList[position]
        holder.view_device_title.text = contentValues.get("YO_TITLE").toString()
        holder.view_device_title.typeface = activity.viewFont
        // The URI is the handler's scheme, a colon, then the row's YO_VIDEO_ID value, for instance
        // the scheme followed by ":abc123".
        picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + contentValues.get("YO_VIDEO_ID"))
            .into(holder.view_device_thumbnail)

        // Tints the button while it is pressed and restores the point colour on release or cancel.
        holder.btn_device_add.setOnTouchListener { _: View, motionEvent: MotionEvent ->
            when(motionEvent.action){
                MotionEvent.ACTION_DOWN -> holder.btn_device_add.setColorFilter(ContextCompat.getColor(activity, R.color.thumbnailEmpty))
                MotionEvent.ACTION_UP -> holder.btn_device_add.setColorFilter(ContextCompat.getColor(activity, R.color.point))
                MotionEvent.ACTION_CANCEL -> holder.btn_device_add.setColorFilter(ContextCompat.getColor(activity, R.color.point))
            }
            // Returning false leaves the event unconsumed, so the click listener below still
            // fires.
            return@setOnTouchListener false
        }

        holder.btn_device_add.setOnClickListener {
            // The row is highlighted only when sendOffline reports success. The position is the
            // one captured at bind time, and notifyDataSetChanged rebinds all rows so the old
            // highlight is cleared.
            if(this.activity.sendOffline(dataList[position])){
                this.rowIndex = position
                notifyDataSetChanged()
            }
        }

    }

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener{
        val layout_device_root = view.findViewById<RelativeLayout>(R.id.layout_device_root)
        val view_device_thumbnail = view.findViewById<ImageView>(R.id.view_device_thumbnail)
        val view_device_title = view.findViewById<TextView>(R.id.view_device_title)
        val btn_device_add = view.findViewById<ImageView>(R.id.btn_device_add)
        override fun onClick(v: View?) {
            // A holder that is no longer bound to an item reports NO_POSITION, and there is
            // nothing to redraw.
            if(adapterPosition == RecyclerView.NO_POSITION) return
            notifyItemChanged(adapterPosition)
        }
    }
}

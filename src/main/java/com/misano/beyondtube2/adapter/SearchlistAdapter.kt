/*
 * Fills a search result list in EditActivity, where each ContentValues row shows its YP_TITLE, a
 * thumbnail fetched from the YP_THUMBNAIL address and an add button. Pressing add hands the whole
 * row to activity.setEdit02List. Only a true result triggers a toast and moves the single
 * highlighted row, tracked in rowIndex, to the row just added. Binding repeats the background,
 * text, image and listener setup for every row because holders are reused.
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
import com.misano.beyondtube2.activity.screen.EditActivity
import com.misano.common.util.obj.EtcUtil
import com.squareup.picasso.Picasso

class SearchlistAdapter(var activity: EditActivity, var dataList: ArrayList<ContentValues>) : RecyclerView.Adapter<SearchlistAdapter.VideoViewHolder>() {

    /**
     * -1 means no row has been added yet, so no position matches and every row starts with the
     * background color.
     */
    var rowIndex = -1

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val layout_searchlist_root : RelativeLayout = view.findViewById(R.id.layout_searchlist_root)
        val view_searchlist_thumbnail : ImageView = view.findViewById(R.id.view_searchlist_thumbnail)
        val view_searchlist_title : TextView = view.findViewById(R.id.view_searchlist_title)
        val btn_searchlist_add : ImageView = view.findViewById(R.id.btn_searchlist_add)

        override fun onClick(v: View?) {
            if (adapterPosition == -1) return
            notifyItemChanged(adapterPosition)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.searchlist_item_row, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        if (rowIndex == position) {
            holder.layout_searchlist_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.listSelected))
        } else {
            holder.layout_searchlist_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
        }
        val data = dataList[position]
        holder.view_searchlist_title.text= EtcUtil.fromHtml(data.get("YP_TITLE").toString())
        holder.view_searchlist_title.typeface = activity.viewFont
        // Picasso fetches the image in the background and sets it into this ImageView when it
        // arrives.
        Picasso.get()
                .load(data.get("YP_THUMBNAIL").toString())
                .into(holder.view_searchlist_thumbnail)
        holder.btn_searchlist_add.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        holder.btn_searchlist_add.setColorFilter(ContextCompat.getColor(activity, R.color.point))
                    }

                    MotionEvent.ACTION_DOWN -> {
                        holder.btn_searchlist_add.setColorFilter(ContextCompat.getColor(activity, R.color.thumbnailEmpty))
                    }
                }
                // Returning false keeps the touch unconsumed, so the click listener below still
                // fires.
                return false
            }
        })
        holder.btn_searchlist_add.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // position is the value captured at bind time, and a false return changes nothing.
                // Example: adding row 3 while rowIndex is 1 sets rowIndex to 3, and
                // notifyDataSetChanged rebinds every row, so row 1 goes back to the background
                // color and row 3 gets listSelected.
                if (activity.setEdit02List(dataList[position])) {
                    activity.toast(activity.lang.add_video)
                    rowIndex = position
                    notifyDataSetChanged()
                }
            }
        })
    }
}

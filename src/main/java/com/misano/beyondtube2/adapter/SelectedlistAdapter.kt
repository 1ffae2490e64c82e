/*
 * Backs a RecyclerView list of chosen videos. Each row is a ContentValues whose YP_TITLE fills a
 * title and whose YP_THUMBNAIL is loaded by Picasso into a thumbnail. Each row also has delete, up
 * and down buttons: their click handlers edit dataList in place and then notify the adapter, while
 * their touch handlers only retint the buttons while pressed. rowIndex marks one highlighted row.
 * Up or down puts the highlight on the moved row at its new place, and a deletion keeps it on its
 * video. Moving a row to or from the top asks the EditActivity to scroll its list to position 0.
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

class SelectedlistAdapter(var activity: EditActivity, var dataList: ArrayList<ContentValues>) :
    RecyclerView.Adapter<SelectedlistAdapter.VideoViewHolder>() {

    /**
     * Position of the highlighted row, or -1 for none. onBindViewHolder paints that row with
     * listSelected and every other row with background.
     */
    private var rowIndex = -1

    fun getRowIndex(): Int {
        return rowIndex
    }

    fun setRowIndex(rowIndex: Int) {
        this.rowIndex = rowIndex
    }

    /**
     * Position of the most recently deleted row, or -1 before any deletion. It is set just before
     * the row is removed and can be read through its getter.
     */
    private var deletingIndex = -1

    fun getDeletingIndex(): Int {
        return deletingIndex
    }

    fun setDeletingIndex(deletingIndex: Int) {
        this.deletingIndex = deletingIndex
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {

        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.selectedlist_item_row, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Listeners are set again on every bind, replacing the ones a recycled holder carried. They
     * read holder.adapterPosition when clicked rather than the bound position, since rows may have
     * moved or been removed since binding.
     */
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {

        if (rowIndex == position) {
            holder.layout_selectedlist_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.listSelected))
        } else {
            holder.layout_selectedlist_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
        }

        val values = dataList[position]

        holder.view_selectedlist_title.text = EtcUtil.fromHtml(values.get("YP_TITLE").toString())
        holder.view_selectedlist_title.typeface = activity.viewFont

        Picasso.get().load(values.get("YP_THUMBNAIL").toString()).into(holder.view_selectedlist_thumbnail)

        //항목 제거
        holder.btn_selectedlist_delete.setOnTouchListener(object : View.OnTouchListener {
            // Returning false leaves the event unconsumed, so the click listener below still
            // fires. The tint only shows the press and is restored on release or cancel.
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        holder.btn_selectedlist_delete.setColorFilter(ContextCompat.getColor(activity, R.color.thumbnailEmpty))
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        holder.btn_selectedlist_delete.setColorFilter(ContextCompat.getColor(activity, R.color.point))
                    }
                }

                return false
            }
        })

        holder.btn_selectedlist_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // -1 is RecyclerView.NO_POSITION, a holder already removed or not laid out, so
                // nothing is deleted then.
                if (holder.adapterPosition > -1) {

                    deletingIndex = holder.adapterPosition
                    // The highlight stays on its video: it goes with the deleted row, and moves up
                    // one when a row above it is deleted.
                    if (rowIndex == deletingIndex) rowIndex = -1 else if (rowIndex > deletingIndex) rowIndex--
                    dataList.removeAt(holder.adapterPosition)
                    // adapterPosition still gives the old position here because the removal has
                    // not been notified yet.
                    notifyItemRemoved(holder.adapterPosition)
                }
            }
        })

        //위
        holder.btn_selectedlist_up.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        holder.btn_selectedlist_up.setColorFilter(ContextCompat.getColor(activity, R.color.point))
                        holder.btn_selectedlist_up.setBackgroundResource(R.drawable.background_theme_1_btn_line)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        holder.btn_selectedlist_up.setColorFilter(ContextCompat.getColor(activity, R.color.btnText))
                        holder.btn_selectedlist_up.setBackgroundResource(R.drawable.background_theme_1_btn_fill)
                    }
                }

                return false
            }
        })

        holder.btn_selectedlist_up.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Guards the top row, which has nothing above it. Example: pressing up on row 2
                // highlights row 1 and swaps rows 1 and 2, so the video ends at row 1 with the
                // highlight on it.
                if (holder.adapterPosition > 0) {

                    rowIndex = holder.adapterPosition - 1
                    // Rebinds every row so the highlight background moves to the new rowIndex.
                    notifyItemRangeChanged(0, dataList.size)

                    val selected = dataList.get(holder.adapterPosition)

                    dataList.set(holder.adapterPosition, dataList.get(holder.adapterPosition - 1))
                    dataList.set(holder.adapterPosition - 1, selected)

                    // Both swap lines run before this notify, so they still read the row's old
                    // position.
                    notifyItemMoved(holder.adapterPosition, holder.adapterPosition - 1)

                    // After notifyItemMoved, adapterPosition already counts the pending move, so 0
                    // means the row has just reached the top and the list is scrolled there.
                    if (holder.adapterPosition == 0) {
                        activity.scrollEdit02List(0)
                    }
                }
            }
        })

        //아래
        holder.btn_selectedlist_down.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        holder.btn_selectedlist_down.setColorFilter(ContextCompat.getColor(activity, R.color.point))
                        holder.btn_selectedlist_down.setBackgroundResource(R.drawable.background_theme_1_btn_line)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        holder.btn_selectedlist_down.setColorFilter(ContextCompat.getColor(activity, R.color.btnText))
                        holder.btn_selectedlist_down.setBackgroundResource(R.drawable.background_theme_1_btn_fill)
                    }
                }

                return false
            }
        })

        holder.btn_selectedlist_down.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Guards the last row. Example with 4 rows: down on row 3 does nothing, while down
                // on row 1 highlights row 2 and swaps rows 1 and 2.
                if (holder.adapterPosition < dataList.size - 1) {

                    rowIndex = holder.adapterPosition + 1
                    notifyItemRangeChanged(0, dataList.size)

                    val selected = dataList.get(holder.adapterPosition)

                    dataList.set(holder.adapterPosition, dataList.get(holder.adapterPosition + 1))
                    dataList.set(holder.adapterPosition + 1, selected)

                    notifyItemMoved(holder.adapterPosition, holder.adapterPosition + 1)

                    // This check already reflects the move, so 1 means the former top row has just
                    // gone down, and the list is scrolled back to its new top row.
                    if (holder.adapterPosition == 1) {
                        activity.scrollEdit02List(0)
                    }
                }
            }
        })
    }

    /**
     * Looks up the row's views once per holder, so each bind reuses them instead of searching the
     * layout again.
     */
    inner class VideoViewHolder(view : View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Rebinds this row at its current position and skips a holder that has no position.
         */
        override fun onClick(view: View?) {

            if (adapterPosition == RecyclerView.NO_POSITION)
                return

            notifyItemChanged(adapterPosition)
        }

        val layout_selectedlist_root = view.findViewById<RelativeLayout>(R.id.layout_selectedlist_root)
        val view_selectedlist_thumbnail = view.findViewById<ImageView>(R.id.view_selectedlist_thumbnail)

        val view_selectedlist_title = view.findViewById<TextView>(R.id.view_selectedlist_title)

        val btn_selectedlist_delete = view.findViewById<ImageView>(R.id.btn_selectedlist_delete)

        val btn_selectedlist_up = view.findViewById<ImageView>(R.id.btn_selectedlist_up)
        val btn_selectedlist_down = view.findViewById<ImageView>(R.id.btn_selectedlist_down)

    }
}

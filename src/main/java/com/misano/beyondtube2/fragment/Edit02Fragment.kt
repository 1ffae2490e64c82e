/*
 * Holds the videos chosen for the playlist. setList(ContentValues) appends one row and scrolls to
 * it, while setList(ArrayList) replaces them all. onAttach registers the fragment on its
 * EditActivity host and builds a SelectedlistAdapter over the same dataList. Because of that,
 * getDataList hands callers the live list the adapter shows.
 */
package com.misano.beyondtube2.fragment

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.screen.EditActivity
import com.misano.beyondtube2.adapter.LayoutFilter
import com.misano.beyondtube2.adapter.SelectedlistAdapter

/**
 * The selection tab of EditActivity: the videos that saving makes the current playlist.
 */
class Edit02Fragment : Fragment() {

    private val dataList = ArrayList<ContentValues>()
    private lateinit var selectedlistAdapter: SelectedlistAdapter
    /**
     * Assigned in onCreateView; calling setList(ContentValues) before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view_edit02_list: RecyclerView

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val activity = context as EditActivity
        activity.edit02Fragment = this
        selectedlistAdapter = SelectedlistAdapter(activity, dataList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_edit02, container, false)
        view_edit02_list = view.findViewById(R.id.view_edit02_list)
        view_edit02_list.layoutManager = LayoutFilter(view.context, LinearLayoutManager.VERTICAL, false)
        view_edit02_list.adapter = selectedlistAdapter
        return view
    }

    fun setList(cv: ContentValues) {
        // Copied, so adding the same row twice gives two separate entries and later edits to cv do
        // not reach this list.
        dataList.add(ContentValues(cv))
        selectedlistAdapter.notifyItemInserted(dataList.size - 1)
        // Keeps the new last row in view. Example: with two rows present, the third goes to
        // position 2 and the list scrolls there.
        view_edit02_list.scrollToPosition(dataList.size - 1)
    }

    fun setList(list: ArrayList<ContentValues>) {
        dataList.clear()
        dataList.addAll(list)
        selectedlistAdapter.notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after an adapter
     * notify.
     */
    fun getDataList(): ArrayList<ContentValues> {
        return dataList
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}

/*
 * Lists the video files kept on the player, fed through setList: one overload appends a single
 * row, the other replaces them all. The adapter is built in onAttach over the same dataList.
 * Because the adapter is nullable, setList can run before attachment, changing the data with no
 * redraw.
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
import com.misano.beyondtube2.activity.screen.OfflineActivity
import com.misano.beyondtube2.adapter.LayoutFilter
import com.misano.beyondtube2.adapter.OfflineAdapter

/**
 * The offline tab of OfflineActivity: the video files kept on the player.
 */
class Offline02Fragment : Fragment() {

    val dataList = ArrayList<ContentValues>()
    var offlineAdapter: OfflineAdapter? = null
    /**
     * Assigned in onCreateView and not touched by setList, so rows can be set before the view
     * exists.
     */
    lateinit var view_offline02_list: RecyclerView

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val activity = context as OfflineActivity
        activity.offline02Fragment = this
        offlineAdapter = OfflineAdapter(activity, dataList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_offline02, container, false)
        view_offline02_list = view.findViewById(R.id.view_offline02_list)
        view_offline02_list.layoutManager = LayoutFilter(view.context, LinearLayoutManager.VERTICAL, false)
        view_offline02_list.adapter = offlineAdapter
        return view
    }

    fun setList(cv: ContentValues) {
        // Stored as given, not copied, so later changes to cv show in this list.
        dataList.add(cv)
        offlineAdapter?.notifyItemInserted(dataList.size - 1)
    }

    fun setList(list: ArrayList<ContentValues>) {
        dataList.clear()
        dataList.addAll(list)
        offlineAdapter?.notifyDataSetChanged()
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}

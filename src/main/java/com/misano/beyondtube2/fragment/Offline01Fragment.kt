/*
 * Shows the videos stored on the device, with rows that come only from setList, which replaces
 * them all and redraws. onAttach requires an OfflineActivity host, registers the fragment on it
 * and builds a DeviceAdapter over dataList. Since the adapter and setList share that list, it is
 * refilled in place rather than swapped for a new one.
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
import com.misano.beyondtube2.adapter.DeviceAdapter
import com.misano.beyondtube2.adapter.LayoutFilter

/**
 * The device tab of OfflineActivity: the videos stored on the phone.
 */
class Offline01Fragment : Fragment() {

    private val dataList = ArrayList<ContentValues>()
    private lateinit var deviceAdapter: DeviceAdapter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val activity = context as OfflineActivity
        activity.offline01Fragment = this
        deviceAdapter = DeviceAdapter(activity, dataList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_offline01, container, false)
        val list = view.findViewById<RecyclerView>(R.id.view_offline01_list)
        list.layoutManager = LayoutFilter(view.context, LinearLayoutManager.VERTICAL, false)
        list.adapter = deviceAdapter
        return view
    }

    fun setList(list: ArrayList<ContentValues>) {
        // Cleared and refilled in place because the adapter holds this exact list. Passing
        // dataList itself would clear it before the copy and leave it empty.
        dataList.clear()
        dataList.addAll(list)
        deviceAdapter.notifyDataSetChanged()
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}

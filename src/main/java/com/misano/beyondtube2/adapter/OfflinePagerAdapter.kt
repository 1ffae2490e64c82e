/*
 * Supplies a view pager with its two offline pages: position 0 gets a new Offline01Fragment and
 * position 1 a new Offline02Fragment, while the page count is whatever the caller passes in.
 */
package com.misano.beyondtube2.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.misano.beyondtube2.fragment.Offline01Fragment
import com.misano.beyondtube2.fragment.Offline02Fragment

class OfflinePagerAdapter(fm: FragmentManager, private val mPageCount: Int) : FragmentStatePagerAdapter(fm) {

    /**
     * Any position other than 0 or 1 yields null.
     */
    override fun getItem(position: Int): Fragment? {
        // getItem is called to instantiate the fragment for the given page
        return when (position) {
            0 -> Offline01Fragment()
            1 -> Offline02Fragment()
            else -> null
        }

    }

    override fun getCount(): Int {
        return mPageCount
    }
}

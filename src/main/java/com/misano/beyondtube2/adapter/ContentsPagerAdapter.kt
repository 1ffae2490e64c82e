/*
 * Supplies a view pager with its two editing pages: position 0 gets a new Edit01Fragment and
 * position 1 a new Edit02Fragment, while the page count is whatever the caller passes in.
 */
package com.misano.beyondtube2.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.misano.beyondtube2.fragment.Edit01Fragment
import com.misano.beyondtube2.fragment.Edit02Fragment

class ContentsPagerAdapter(fm: FragmentManager, private val mPageCount: Int) : FragmentStatePagerAdapter(fm) {

    /**
     * Any position other than 0 or 1 yields null.
     */
    override fun getItem(position: Int): Fragment? {
        // getItem is called to instantiate the fragment for the given page
        return when (position) {
            0 -> Edit01Fragment()
            1 -> Edit02Fragment()
            else -> null
        }

    }

    override fun getCount(): Int {
        return mPageCount
    }
}

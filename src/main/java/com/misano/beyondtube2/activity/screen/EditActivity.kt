/*
 * Runs a two-page edit screen. Page 0 searches videos, and page 1 holds the selected list, with a
 * footer TabLayout and a ViewPager kept in step. On start, any rows saved in YT_PLAYLIST are
 * loaded, the pager jumps to page 1 and the rows are pushed into the Edit02 fragment. The header
 * check button depends on the page. On page 0 it opens a full-screen search overlay whose search
 * action reloads the Edit01 fragment. On page 1 it rewrites YT_PLAYLIST from the Edit02 fragment's
 * list, sets the result and finishes. This class never assigns the fragment fields itself, so
 * every use of them is guarded by a null check.
 */
package com.misano.beyondtube2.activity.screen

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.common.CustomActivity
import com.misano.beyondtube2.adapter.ContentsPagerAdapter
import com.misano.beyondtube2.fragment.Edit01Fragment
import com.misano.beyondtube2.fragment.Edit02Fragment
import com.misano.common.manager.db.DBSql
import com.misano.common.util.obj.PopupStatus
import com.misano.common.util.obj.What

import java.util.ArrayList

class EditActivity : CustomActivity(), Edit01Fragment.OnFragmentInteractionListener,
    Edit02Fragment.OnFragmentInteractionListener {

    /**
     * Assigned in initViewPager, which onCreate runs before anything reads it.
     */
    private lateinit var mContentPagerAdapter: ContentsPagerAdapter
    /**
     * Holds the last query submitted through the search overlay, so reopening the overlay prefills
     * it and the cursor lands at its end.
     */
    var searchedText: String = ""

    /**
     * Both stay null until set from outside this class; the setters and scroll method then return
     * false instead of acting.
     */
    var edit01Fragment: Edit01Fragment? = null
    var edit02Fragment: Edit02Fragment? = null

    /**
     * Non-null exactly while the search overlay is attached; hideSearchView sets it back to null,
     * and back, check and close handlers branch on that.
     */
    var searchView: View? = null

    override var tag = this::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        initViewPager()
        initHeader()

        // Only a non-empty saved playlist switches the screen to page 1; otherwise it opens on the
        // search page.
        val list = dao.selectCVList(DBSql.getYtPlaylist())
        if (list.size > 0) {
            val pager = findViewById<ViewPager>(R.id.viewpager_edit)
            pager.currentItem = 1
            initEdit02List(list)
        }
    }

    // Retries until the Edit02 fragment is attached
    private fun initEdit02List(list: ArrayList<ContentValues>) {
        // While edit02Fragment is still null, this reschedules itself on the main thread every 100
        // ms and keeps the same list until a call succeeds.
        if (!setEdit02List(list)) {
            Handler().postDelayed({
                initEdit02List(list)
            }, 100)
        }
    }

    private fun initViewPager() {
        val layout = findViewById<TabLayout>(R.id.layout_edit_footer)
        val tabCount = layout.tabCount
        // The page count comes from the number of tabs declared in the footer layout.
        mContentPagerAdapter = ContentsPagerAdapter(supportFragmentManager, tabCount)
        findViewById<ViewPager>(R.id.viewpager_edit).adapter = mContentPagerAdapter
        // Swiping the pager selects the matching tab, and the tab listener below moves the pager,
        // so both directions stay in sync.
        findViewById<ViewPager>(R.id.viewpager_edit).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById(
                    R.id.layout_edit_footer
                )
            )
        )
        findViewById<TabLayout>(R.id.layout_edit_footer).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val pager = findViewById<ViewPager>(R.id.viewpager_edit)
                pager.currentItem = tab.position
                // setHeader reads the pager's current item, so the pager must be moved first, as
                // on the line above.
                setHeader()

                if (tab.customView != null) {
                    val tabText = tab.customView!!.findViewById<TextView>(R.id.tab)
                    tabText.setTextColor(ContextCompat.getColor(applicationContext,
                        R.color.tabSelectedText))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (tab.customView != null) {
                    val tabText = tab.customView!!.findViewById<TextView>(R.id.tab)
                    tabText.setTextColor(ContextCompat.getColor(applicationContext,
                        R.color.tabUnselectedText))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        val headerText = findViewById<TextView>(R.id.view_edit_header_title)
        headerText.typeface = viewFont

        // Each tab gets a custom TextView so its font and colour can be set; only the second tab
        // starts in the unselected colour, and both getTabAt calls assume the layout declares at
        // least two tabs.
        val tabView1 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as TextView
        tabView1.text = lang.search_video
        tabView1.typeface = viewFont
        findViewById<TabLayout>(R.id.layout_edit_footer).getTabAt(0)!!.customView = tabView1

        val tabView2 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as TextView
        tabView2.text = lang.selected_video
        tabView2.typeface = viewFont
        tabView2.setTextColor(ContextCompat.getColor(applicationContext, R.color.tabUnselectedText))
        findViewById<TabLayout>(R.id.layout_edit_footer).getTabAt(1)!!.customView = tabView2
    }

    private fun initHeader() {
        findViewById<RelativeLayout>(R.id.layout_edit_header_back).setOnClickListener {
            customFinish()
        }

        findViewById<RelativeLayout>(R.id.layout_edit_header_check).setOnClickListener {
            when (findViewById<ViewPager>(R.id.viewpager_edit).currentItem) {
                0 -> {
                    // The overlay is built only when none is showing, so pressing check again
                    // while it is open does nothing.
                    if (searchView == null) {
                        val layoutInflater = applicationContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        searchView =
                            layoutInflater.inflate(R.layout.input_search, null)
                        // An empty click handler makes the overlay consume taps so they never
                        // reach the views underneath.
                        searchView!!.setOnClickListener {
                            // Do nothing.
                        }
                        // Added on top of the activity's content and filling it, which is why
                        // hideSearchView removes it through its parent.
                        addContentView(
                            searchView!!, ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )

                        val searchEditText = searchView!!.findViewById<EditText>(R.id.edit_search_header)
                        searchEditText.setText(searchedText, TextView.BufferType.EDITABLE)
                        searchEditText.typeface =
                            viewFont
                        searchEditText.hint =
                            lang.search_youtube
                        searchEditText.setSelection(searchEditText.text.length)
                        searchEditText.requestFocus()
                        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                            InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY
                        )

                        searchEditText.setOnEditorActionListener(
                            object : TextView.OnEditorActionListener {
                                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                                    // Only the keyboard's search action is consumed. The page
                                    // token is cleared first so the new query starts from its
                                    // first page. The overlay closes only when edit01Fragment
                                    // exists.
                                    return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                        if (edit01Fragment != null) {
                                            edit01Fragment!!.setNextPageToken(null)
                                            edit01Fragment!!.setList(v.text.toString())
                                            findViewById<TextView>(R.id.view_edit_header_title).text =
                                                v.text.toString()
                                            searchedText = v.text.toString()
                                            if (searchView != null) {
                                                hideSearchView()
                                            }
                                        }
                                        true
                                    } else {
                                        false
                                    }
                                }
                            })

                        searchView!!.findViewById<RelativeLayout>(R.id.layout_search_header_back).setOnClickListener {
                            if (searchView != null) {
                                hideSearchView()
                            }
                        }
                    }
                }
                1 -> {
                    if (edit02Fragment != null) {
                        // Deleting before inserting leaves the table holding exactly the
                        // fragment's current list, with no rows from the previous save.
                        dao.delete("YT_PLAYLIST")
                        val list = edit02Fragment!!.getDataList()
                        dao.insertListAuto("YT_PLAYLIST", list, "SYSTEM")

                        val intent = Intent()
                        intent.putExtra("end", true)
                        // The caller gets result code What.editFinish with the "end" extra set to
                        // true.
                        setResult(What.editFinish, intent)
                        customFinish()
                    }
                }
            }
        }
    }

    /**
     * Requires searchView to be non-null, which every caller checks first. The keyboard is hidden
     * while the field is still attached so its window token is valid, and then the overlay is
     * detached and the field cleared.
     */
    internal fun hideSearchView() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            searchView!!.findViewById<EditText>(R.id.edit_search_header).windowToken,
            0
        )
        val parentView = searchView!!.parent as ViewGroup
        parentView.removeView(searchView)
        searchView = null
    }

    /**
     * Page 0 shows the search title and search icon, and page 1 the selected title and check icon;
     * any other page leaves the header unchanged.
     */
    private fun setHeader() {
        when (findViewById<ViewPager>(R.id.viewpager_edit).currentItem) {
            0 -> {
                findViewById<TextView>(R.id.view_edit_header_title).text = lang.search_video
                findViewById<ImageView>(R.id.view_edit_header_check).setImageResource(R.drawable.ic_search_black_24dp)
            }
            1 -> {
                findViewById<TextView>(R.id.view_edit_header_title).text = lang.selected_video
                findViewById<ImageView>(R.id.view_edit_header_check).setImageResource(R.drawable.ic_check_black_24dp)
            }
        }
    }

    /**
     * Adds a single row to the Edit02 list. It returns false when the fragment is not set yet, so
     * the caller can retry or skip.
     */
    fun setEdit02List(cv: ContentValues): Boolean {
        if (edit02Fragment != null) {
            this.edit02Fragment!!.setList(cv)
            return true
        }
        return false
    }

    /**
     * List variant used by initEdit02List, whose retry loop depends on this false return.
     */
    private fun setEdit02List(list: ArrayList<ContentValues>): Boolean {
        if (edit02Fragment != null) {
            this.edit02Fragment!!.setList(list)
            return true
        }
        return false
    }

    /**
     * Scrolls the Edit02 fragment's list to the given position. It returns false, without
     * scrolling, when the fragment is absent.
     */
    fun scrollEdit02List(position: Int): Boolean {
        if (edit02Fragment != null) {
            this.edit02Fragment!!.view_edit02_list.scrollToPosition(position)
            return true
        }
        return false
    }

    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }

    /**
     * closeBool is cleared on the first call, so repeated taps close the current popup level and
     * finish only once; after that this does nothing.
     */
    internal fun customFinish() {
        if (closeBool) {
            closeBool = false
            PopupStatus.close(PopupStatus.openLevel)
            finish()
        }
    }

    /**
     * Back first dismisses an open search overlay, and only a second press leaves the screen.
     */
    override fun onBackPressed() {
        if (searchView != null) {
            hideSearchView()
        } else {
            customFinish()
        }
    }
}

/*
 * Shows YouTube search results in a list and loads further pages when the user scrolls to the end.
 * onAttach registers the fragment on its EditActivity host and builds the adapter over dataList,
 * which the adapter and setList share. onCreateView wires up the list and a scroll listener that
 * calls setList again with the stored query. setList asks Search for a page in the background; its
 * callback sends a Command through a CommandHandler, and that Command turns the response into
 * ContentValues rows, stores the next token and refreshes the adapter. The loading flag and
 * nextPageToken together decide whether a scroll may fetch more.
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
import com.misano.beyondtube2.adapter.SearchlistAdapter
import com.misano.beyondtube2.youtube.Search
import com.misano.common.util.callback.AsyncCallBack
import com.misano.common.util.callback.Command
import com.misano.common.util.callback.CommandHandler
import com.google.api.services.youtube.model.SearchListResponse

/**
 * The search tab of EditActivity: YouTube results for the query, a page at a time.
 */
class Edit01Fragment : Fragment() {

    /**
     * Rows the adapter shows, each with YP_VIDEO_ID, YP_TITLE and YP_THUMBNAIL; setList changes
     * this list in place so the adapter keeps seeing it.
     */
    private val dataList = ArrayList<ContentValues>()
    private lateinit var searchlistAdapter: SearchlistAdapter
    /**
     * Null before the first page and after the last one. A value means the service has another
     * page, and both the scroll listener and setList read it.
     */
    private var nextPageToken: String? = null
    /**
     * Last query passed to setList. The scroll listener replays it when it fetches the next page.
     */
    private var query = ""
    // True while a request is out, so reaching the end of the list asks for the next page once.
    private var loading = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching to any host other than EditActivity fails here with ClassCastException.
        val activity = context as EditActivity
        activity.edit01Fragment = this
        searchlistAdapter = SearchlistAdapter(activity, dataList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_edit01, container, false)
        val list = view.findViewById<RecyclerView>(R.id.view_edit01_list)
        list.layoutManager = LayoutFilter(view.context, LinearLayoutManager.VERTICAL, false)
        list.adapter = searchlistAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // dy > 0 ignores upward scrolls and zero-delta layout passes. canScrollVertically(1)
            // is false only once the bottom has been reached.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // At the end of the list, the next page is loaded when there is one.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && nextPageToken != null && !loading) {
                    setList(query)
                }
            }
        })
        return view
    }

    /**
     * setList reads the token as it stands, so a caller that wants a fresh first page sets it to
     * null here beforehand.
     */
    fun setNextPageToken(token: String?) {
        nextPageToken = token
    }

    /**
     * Without a page token the rows are replaced by the query's first page; with one, the next
     * page is appended.
     */
    fun setList(q: String) {
        query = q
        loading = true
        // Captured before the request, so the callback chooses between replacing and appending by
        // the token this request used, even if nextPageToken changes meanwhile.
        val pageToken = nextPageToken
        val handler = CommandHandler()
        Search.searchList(q, pageToken, object : AsyncCallBack<SearchListResponse?> {
            override fun call(result: SearchListResponse?) {
                handler.send(object : Command {
                    override fun execute() {
                        // Cleared before the early returns, so a failed or detached request still
                        // lets a later scroll try again.
                        loading = false
                        // activity is null once the fragment is detached, and the result is then
                        // dropped.
                        val activity = activity as EditActivity? ?: return
                        // A null result means the search failed; the existing rows and the token
                        // stay as they were.
                        if (result == null) {
                            activity.toast(activity.lang.network_error)
                            return
                        }
                        if (pageToken == null) {
                            dataList.clear()
                            // -1 marks no row in the adapter, as the old rows' positions no longer
                            // apply.
                            searchlistAdapter.rowIndex = -1
                        }
                        // Null items add no rows, but the token is still stored. Example: 25 items
                        // on the first page and 3 on the next give 28 rows.
                        for (item in result.items ?: listOf()) {
                            val cv = ContentValues()
                            cv.put("YP_VIDEO_ID", item.id.videoId)
                            cv.put("YP_TITLE", item.snippet.title)
                            cv.put("YP_THUMBNAIL", item.snippet.thumbnails.medium.url)
                            dataList.add(cv)
                        }
                        // Null on the last page, which stops the scroll listener from asking for
                        // more.
                        nextPageToken = result.nextPageToken
                        searchlistAdapter.notifyDataSetChanged()
                    }
                })
            }
        })
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}

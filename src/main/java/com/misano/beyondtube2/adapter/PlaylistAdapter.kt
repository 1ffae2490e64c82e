/*
 * Shows playlist entries as rows and, when one is tapped, tells the remote player over a socket to
 * switch to that index. The stored player IP and port come from shared preferences. The reply is
 * parsed in a Command sent through a CommandHandler, and only a success code moves the highlight.
 * rowIndex holds the highlighted row, and each bind paints backgrounds from it.
 */
package com.misano.beyondtube2.adapter

import android.content.ContentValues
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.MainActivity
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.util.callback.AsyncCallBack
import com.misano.common.util.callback.Command
import com.misano.common.util.callback.CommandHandler
import com.misano.common.util.obj.EtcUtil
import com.misano.common.util.obj.JsonStr
import com.misano.common.util.socket.SocketManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.Picasso

import java.util.ArrayList

class PlaylistAdapter(var activity: MainActivity, var dataList: ArrayList<ContentValues>)
    : RecyclerView.Adapter<PlaylistAdapter.VideoViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.playlist_item_row, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // The position is captured at bind time, so the index sent is the row's position as of its
        // last bind.
        holder.layout_playlist_root.setOnClickListener { sendPlaylistIndex(position) }

        // Both branches set the background so recycled holders never keep a stale highlight.
        if(rowIndex == position)
            holder.layout_playlist_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.listSelected))
        else
            holder.layout_playlist_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))

        val contentValues = dataList[position]
        // Titles may contain HTML markup or entities, so they are rendered through
        // EtcUtil.fromHtml rather than shown raw.
        holder.view_playlist_title.text = EtcUtil.fromHtml(contentValues.get("YP_TITLE").toString())
        holder.view_playlist_title.typeface = activity.viewFont
        // YP_THUMBNAIL is loaded as a plain URL through the shared Picasso instance.
        Picasso.get().load(contentValues.get("YP_THUMBNAIL").toString()).into(holder.view_playlist_thumbnail)
    }

    private fun sendPlaylistIndex(position:Int)
    {
        // An empty stored IP means no player is configured, and the tap does nothing.
        if(SharedPrefUtil.getPlayerIp(activity.pref) != ""){
            // Builds a message such as {"func":"playlistIndex","data":"3"}, with the index sent as
            // a string.
            val jObject = JsonObject()
            jObject.addProperty("func","playlistIndex")
            jObject.addProperty("data",position.toString())

            val handler = CommandHandler()
            SocketManager(
                SharedPrefUtil.getPlayerIp(activity.pref),
                SharedPrefUtil.getPlayerPort(activity.pref)
            ).sendAndReturn(
                jObject.toString(),
                object : AsyncCallBack<String> {
                    override fun call(result: String) {
                        // The reply is handled inside a Command passed to handler.send instead of
                        // directly in the socket callback, and that is where rowIndex and the
                        // refresh are changed.
                        handler.send(object : Command {
                            override fun execute() {
                                try {
                                    // The expected shape is an object whose JsonStr.returnStr
                                    // member is an array, with the first element holding
                                    // JsonStr.return_cd.
                                    if (result != "") {
                                        val jElement = JsonParser().parse(result)
                                        val jobj = jElement.asJsonObject
                                        val jReturn = jobj.get(JsonStr.returnStr)
                                        val jArray = jReturn.asJsonArray
                                        val jSubObj = jArray[0].asJsonObject
                                        val returnCd = jSubObj.get(JsonStr.return_cd)
                                        // Only "00000000" counts as success. The highlight then
                                        // moves to the tapped row and all rows rebind.
                                        if (returnCd.asString == "00000000") {
                                            rowIndex = position
                                            notifyDataSetChanged()
                                        } else {
                                            Log.e("PlaylistAdapter", "return is not success")
                                        }
                                    } else {
                                        Log.e("PlaylistAdapter", "result is null")
                                    }
                                }catch (e:Exception){
                                    Log.e("PlaylistAdapter", e.toString())
                                }
                            }
                        })
                    }
                }
            )
        }
    }

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener{
        var layout_playlist_root = view.findViewById<RelativeLayout>(R.id.layout_playlist_root)
        val view_playlist_thumbnail = view.findViewById<ImageView>(R.id.view_playlist_thumbnail)
        val view_playlist_title = view.findViewById<TextView>(R.id.view_playlist_title)
        override fun onClick(v: View?) {
            // A holder that is no longer bound to an item reports NO_POSITION, and there is
            // nothing to redraw.
            if(adapterPosition == RecyclerView.NO_POSITION) return
            notifyItemChanged(adapterPosition)
        }
    }

    /**
     * Index of the highlighted row; -1 leaves every row with the normal background until a player
     * confirms an index.
     */
    var rowIndex = -1

}

/*
 * Shows the videos stored on a networked player, one row per ContentValues entry whose "YO_TITLE"
 * value is both the label and the key sent to the player. Each bind wires a row's controls to the
 * player. Tapping the row sends its index over a socket to start playback. The delete button makes
 * an HTTP request on port 8080 and then asks the activity to reload. The up and down buttons send
 * the whole reordered title list and swap the rows locally only after a success code comes back.
 * Delete and reorder share the canAction flag, so a second one is ignored while one is pending.
 */
package com.misano.beyondtube2.adapter

import android.content.ContentValues
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.misano.beyondtube2.R
import com.misano.beyondtube2.activity.screen.OfflineActivity
import com.misano.beyondtube2.handler.VideoRequestHandler
import com.misano.beyondtube2.util.obj.SharedPrefUtil
import com.misano.common.util.callback.AsyncCallBack
import com.misano.common.util.callback.Command
import com.misano.common.util.callback.CommandHandler
import com.misano.common.util.obj.EtcUtil
import com.misano.common.util.obj.JsonStr
import com.misano.common.util.socket.SocketManager
import com.github.kittinunf.fuel.Fuel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.net.URLEncoder

/**
 * dataList is indexed directly by adapter position, and the reorder handlers swap its entries in
 * place, so its order is the order last accepted by the player.
 */
class OfflineAdapter(var activity : OfflineActivity, var dataList : ArrayList<ContentValues>): RecyclerView.Adapter<OfflineAdapter.VideoViewHolder>() {
  val tag: String = OfflineAdapter::class.java.simpleName
  /**
   * Position drawn in the listSelected colour; -1 matches no row. Only a successful reorder
   * changes it.
   */
  var rowIndex : Int = -1
  var deletingIndex : Int = -1
  /**
   * Cleared when a delete, up or down request starts and set again when its reply is handled, so
   * taps during that window do nothing.
   */
  var canAction : Boolean = true

  var videoRequestHandler: VideoRequestHandler = VideoRequestHandler()
  var picassoInstance : Picasso = Picasso.Builder(activity)
    .addRequestHandler(videoRequestHandler)
    .build()

  inner class VideoViewHolder (view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    val layout_offline_root : RelativeLayout = view.findViewById(R.id.layout_offline_root)
    val view_offline_thumbnail : ImageView = view.findViewById(R.id.view_offline_thumbnail)
    val view_offline_title : TextView = view.findViewById(R.id.view_offline_title)
    val btn_offline_delete : ImageView = view.findViewById(R.id.btn_offline_delete)
    val btn_offline_up : ImageView = view.findViewById(R.id.btn_offline_up)
    val btn_offline_down : ImageView = view.findViewById(R.id.btn_offline_down)

    // A holder whose row was removed reports NO_POSITION and is ignored; otherwise the row is
    // rebound.
    override fun onClick(v: View?) {
      if (this.adapterPosition == RecyclerView.NO_POSITION) {
        return
      }

      notifyItemChanged(this.adapterPosition)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.offline_item_row, parent, false)
    return VideoViewHolder(view)
  }

  override fun getItemCount(): Int {
    return dataList.size
  }

  /**
   * Listeners are set again on every bind, replacing the ones left from the holder's previous row,
   * so each handler acts on the row now shown.
   */
  override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
    holder.layout_offline_root.setOnClickListener {
      sendOfflineIndex(position)
    }

    // Both branches set a colour because holders are recycled; without the else a reused holder
    // would keep an old highlight.
    if (rowIndex == position) {
      holder.layout_offline_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.listSelected))
    }
    else {
      holder.layout_offline_root.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
    }

    val videoData = dataList[position]
    holder.view_offline_title.text = videoData["YO_TITLE"].toString()
    holder.view_offline_title.typeface = activity.viewFont
    val playerIp : String = SharedPrefUtil.getPlayerIp(activity.pref)
    // The thumbnail is fetched from the player on port 8080, keyed by the row's URL-encoded title.
    Picasso.get()
      .load("http://$playerIp:8080/getThumbnail.do?videoname=" + URLEncoder.encode(videoData["YO_TITLE"].toString(), "UTF-8"))
      .into(holder.view_offline_thumbnail, object : Callback {
        override fun onSuccess() {
          Log.d(tag, "onSuccess")
        }
        override fun onError(e: Exception?) {
          Log.e(tag, "onError")
          e?.printStackTrace()
        }
      })

    // Tints the icon while pressed and restores it on release or cancel. Returning false leaves
    // the event unconsumed, so the click listener below still fires.
    holder.btn_offline_delete.setOnTouchListener { view, motionEvent ->
      when (motionEvent.action) {
        MotionEvent.ACTION_DOWN -> {
          holder.btn_offline_delete.setColorFilter(ContextCompat.getColor(activity, R.color.thumbnailEmpty))
        }
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
          holder.btn_offline_delete.setColorFilter(ContextCompat.getColor(activity, R.color.point))
        }
      }
      false
    }

    holder.btn_offline_delete.setOnClickListener {
      // The -1 check excludes NO_POSITION.
      if (holder.adapterPosition > -1 && canAction) {
        canAction = false
        val deletingName: Any? = dataList[holder.adapterPosition]["YO_TITLE"]
        // Deletes by URL-encoded title. Only a 200 reply whose body is exactly "ok" makes the
        // activity reload the list, and canAction is restored whatever the reply was.
        Fuel.get("http://$playerIp:8080/deleteOne.do?filename=" + URLEncoder.encode(deletingName.toString(), "UTF-8")).response { request, response, result ->
          if (response.statusCode == 200) {
            when (String(response.body().toByteArray())) {
              "ok" -> activity.getList()
            }
          }
          canAction = true
        }
      }
    }

    // Same press feedback as delete, and it also swaps the button between its line and fill
    // backgrounds.
    holder.btn_offline_up.setOnTouchListener { view, motionEvent ->
      when (motionEvent.action) {
        MotionEvent.ACTION_DOWN -> {
          holder.btn_offline_up.setColorFilter(ContextCompat.getColor(activity, R.color.point))
          holder.btn_offline_up.setBackgroundResource(R.drawable.background_theme_1_btn_line)
        }
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
          holder.btn_offline_up.setColorFilter(ContextCompat.getColor(activity, R.color.btnText))
          holder.btn_offline_up.setBackgroundResource(R.drawable.background_theme_1_btn_fill)
        }
      }
      false
    }

    // Sends the whole reordered title list to the player, then swaps the rows locally on success
    holder.btn_offline_up.setOnClickListener {
      // Position 0 is excluded because the top row has nothing above it. An empty stored player
      // address means no player is set, so nothing is sent.
      if (holder.adapterPosition > 0 && canAction && SharedPrefUtil.getPlayerIp(activity.pref) != "") {
        canAction = false
        // The row's position when pressed; the holder may be rebound before the player answers.
        val position = holder.adapterPosition
        // Copies the titles in current order and swaps the pair. For example [A, B, C] with up
        // pressed on position 2 becomes [A, C, B].
        val changeList : ArrayList<String> = ArrayList()
        for (data in dataList) {
          changeList.add(EtcUtil.getCVStr(data, "YO_TITLE"))
        }

        val temp : String = changeList[position]
        changeList[position] = changeList[position - 1]
        changeList[position - 1] = temp

        val jsonObj = JsonObject()
        jsonObj.addProperty("func", "offline")
        // Joins the titles with commas between entries and none at the end, so [A, C, B] is sent
        // as "A,C,B".
        var data = ""
        for((index, row) in changeList.withIndex()) {
          if (index != 0) { data += "," }
          data += row
        }
        jsonObj.addProperty("data", data)
        // The reply arrives through the AsyncCallBack, and cmdHandler then runs the parsing and
        // the adapter updates as a Command.
        val cmdHandler = CommandHandler()
        SocketManager(
          SharedPrefUtil.getPlayerIp(activity.pref),
          SharedPrefUtil.getPlayerPort(activity.pref)
        ).sendAndReturn(jsonObj.toString(), object : AsyncCallBack<String> {
          override fun call(result: String) {
            cmdHandler.send(object : Command {
              override fun execute() {
                try {
                  if (result != "") {
                    // The reply must be an object holding a JsonStr.returnStr array whose first
                    // element carries JsonStr.return_cd. A missing or mistyped field throws, and
                    // the catch below still restores canAction.
                    val json = JsonParser().parse(result).asJsonObject
                    val returnData = json.get(JsonStr.returnStr).asJsonArray
                    val obj = returnData.get(0).asJsonObject
                    val returnCd = obj.get(JsonStr.return_cd)
                    // Only the code "00000000" counts as success; any other code leaves dataList
                    // and the highlight unchanged.
                    if (returnCd.asString == "00000000") {
                      // The highlight follows the item to the slot above it.
                      rowIndex = position - 1
                      // Rebinds every row so the old highlight is cleared and the new rowIndex is
                      // painted.
                      notifyItemRangeChanged(0, dataList.size)
                      val movingItem = dataList[position]
                      dataList[position] = dataList[position - 1]
                      dataList[position - 1] = movingItem
                      notifyItemMoved(position, position - 1)

                      // An item moved up from position 1 has just reached the top, and the list
                      // is scrolled there.
                      if (position == 1) {
                        activity.scrollOffline02List(0)
                      }
                    }
                    else {
                      Log.e(tag, "return is not success")
                    }
                  }
                  else {
                    Log.e(tag, "result is null")
                  }
                  // Reached on success, on a failure code and on an empty reply alike, so every
                  // path that does not throw unlocks the buttons.
                  canAction = true
                }
                catch (ex : Exception) {
                  canAction = true
                  Log.e(tag, ex.toString())
                }
              }
            })
          }
        })
      }
    }

    // Same press feedback as the up button.
    holder.btn_offline_down.setOnTouchListener { view, motionEvent ->
      when (motionEvent.action) {
        MotionEvent.ACTION_DOWN -> {
          holder.btn_offline_down.setColorFilter(ContextCompat.getColor(activity, R.color.point))
          holder.btn_offline_down.setBackgroundResource(R.drawable.background_theme_1_btn_line)
        }
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
          holder.btn_offline_down.setColorFilter(ContextCompat.getColor(activity, R.color.btnText))
          holder.btn_offline_down.setBackgroundResource(R.drawable.background_theme_1_btn_fill)
        }
      }
      false
    }

    holder.btn_offline_down.setOnClickListener {
      // The last row has nothing below it, so only positions below dataList.size - 1 can move
      // down.
      if (holder.adapterPosition < dataList.size - 1 && canAction && SharedPrefUtil.getPlayerIp(activity.pref) != "") {
        canAction = false
        val position = holder.adapterPosition
        val changeList : ArrayList<String> = ArrayList()
        for (data in dataList) {
          changeList.add(EtcUtil.getCVStr(data, "YO_TITLE"))
        }

        // For example [A, B, C] with down pressed on position 0 becomes [B, A, C] and is sent as
        // "B,A,C".
        val temp : String = changeList[position]
        changeList[position] = changeList[position + 1]
        changeList[position + 1] = temp

        val jsonObj = JsonObject()
        jsonObj.addProperty("func", "offline")
        var data = ""
        for((index, row) in changeList.withIndex()) {
          if (index != 0) { data += "," }
          data += row
        }
        jsonObj.addProperty("data", data)
        val cmdHandler = CommandHandler()
        SocketManager(
          SharedPrefUtil.getPlayerIp(activity.pref),
          SharedPrefUtil.getPlayerPort(activity.pref)
        ).sendAndReturn(jsonObj.toString(), object : AsyncCallBack<String> {
          override fun call(result: String) {
            cmdHandler.send(object : Command {
              override fun execute() {
                try {
                  if (result != "") {
                    val json = JsonParser().parse(result).asJsonObject
                    val returnData = json.get(JsonStr.returnStr).asJsonArray
                    val obj = returnData.get(0).asJsonObject
                    val returnCd = obj.get(JsonStr.return_cd)
                    if (returnCd.asString == "00000000") {
                      // The highlight follows the item to the slot below it.
                      rowIndex = position + 1
                      notifyItemRangeChanged(0, dataList.size)
                      val movingItem = dataList[position]
                      dataList[position] = dataList[position + 1]
                      dataList[position + 1] = movingItem
                      notifyItemMoved(position, position + 1)

                      // An item moved down from position 0 has just left the top slot, so the list
                      // scrolls back to the first row.
                      if (position == 0) {
                        activity.scrollOffline02List(0)
                      }
                    }
                    else {
                      Log.e(tag, "return is not success")
                    }
                  }
                  else {
                    Log.e(tag, "result is null")
                  }
                  canAction = true
                }
                catch (ex : Exception) {
                  canAction = true
                  Log.e(tag, ex.toString())
                }
              }
            })
          }
        })
      }
    }
  }

  /**
   * Asks the player to play the row at the given index, sent as a decimal string under
   * "offlineIndex". It does nothing when no player address is stored, and it does not read or set
   * canAction.
   */
  private fun sendOfflineIndex(position : Int) {
    val playerIp : String = SharedPrefUtil.getPlayerIp(activity.pref)
    if (playerIp != "") {
      val jsonObj = JsonObject()
      jsonObj.addProperty("func", "offlineIndex")
      jsonObj.addProperty("data", position.toString())
      val cmdHandler: CommandHandler = CommandHandler()
      SocketManager(
        SharedPrefUtil.getPlayerIp(activity.pref),
        SharedPrefUtil.getPlayerPort(activity.pref)
      ).sendAndReturn(jsonObj.toString(), object : AsyncCallBack<String> {
        override fun call(result: String) {
          cmdHandler.send(object : Command {
            override fun execute() {
              try {
                if (result != "") {
                  val json = JsonParser().parse(result).asJsonObject
                  val returnData = json.get(JsonStr.returnStr).asJsonArray
                  val obj = returnData.get(0).asJsonObject
                  val returnCd = obj.get(JsonStr.return_cd)
                  // Success only shows a toast; any other code, an empty reply or a parse error is
                  // just logged.
                  if (returnCd.asString == "00000000") {
                    activity.toast(activity.lang.play_selected_video)
                  }
                  else {
                    Log.e(tag, "return is not success")
                  }
                }
                else {
                  Log.e(tag, "result is null")
                }
              } catch (ex: Exception) {
                Log.e(tag, ex.toString())
              }
            }
          })
        }
      })
    }
  }
}

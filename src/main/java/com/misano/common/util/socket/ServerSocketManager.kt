/*
 * Runs a single-threaded TCP server that handles one client at a time. For each client it collects
 * text until the input goes quiet, sends back a JSON success or fail string chosen by
 * getReturnStr, and passes the received text to the callback. run blocks, so it needs its own
 * thread, and close called from another thread ends its loop. The writers and socket of each
 * client are closed in finally before the next accept.
 */
package com.misano.common.util.socket

import android.util.Log

import com.misano.common.util.callback.AsyncCallBack
import com.misano.common.util.obj.EtcUtil
import com.misano.common.util.obj.JsonStr
import com.google.gson.JsonParser

import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

class ServerSocketManager(val callback: AsyncCallBack<String>, val port:Int = 9365): Runnable {
    private val tag = ServerSocketManager::class.java.simpleName
    /**
     * Gap in milliseconds that ends a message once some data has arrived.
     */
    private val rcvDelay:Long = 50
    // A client that sends nothing for this long is answered and closed, so the next can connect.
    private val rcvTimeout:Long = 1000
    /**
     * Created unbound. The bind happens in run, so a busy port is only logged by the outer catch
     * and run returns.
     */
    private val server = ServerSocket()
    override fun run() {
        try {
            // Set before bind so a restart can rebind the port while an old connection is still in
            // TIME_WAIT.
            server.reuseAddress = true
            server.bind(InetSocketAddress(port))

            while(!server.isClosed){
                var rcvStr = JsonStr.failStr
                var resultStr : String
                var rcvStart: Long
                var client: Socket? = null
                var bufferedWriter: BufferedWriter? = null
                var socketWriter: PrintWriter? = null

                try {
                    client = server.accept()
                    rcvStr = ""
                    // Starting the clock at accept makes the silence timeout count from the moment
                    // of connection.
                    rcvStart = System.currentTimeMillis()

                    // 첫 수신 후 rcvDelay 동안 이어서 들어오는 데이터를 모은다
                    do{
                        // available() is polled so that read never blocks and the time check keeps
                        // running.
                        val size = client.getInputStream().available()
                        if(size>0) {
                            if(rcvStr==""){
                                // Only the first chunk resets the clock, so data first seen at 300
                                // ms ends the loop near 350 ms, whatever arrives later.
                                rcvStart = System.currentTimeMillis()
                            }
                            val buf = ByteArray(size)
                            client.getInputStream().read(buf)
                            // The bytes are decoded with the platform default charset.
                            rcvStr += String(buf)
                        }
                    }while (System.currentTimeMillis() - rcvStart < if (rcvStr=="") rcvTimeout else rcvDelay)

                    // Input that is not a JSON object with a JsonStr.func field, including the
                    // empty string left by silence, is answered with the fail string.
                    resultStr = getReturnStr(rcvStr)

                    bufferedWriter = BufferedWriter(OutputStreamWriter(client.getOutputStream()))
                    socketWriter = PrintWriter(bufferedWriter)
                    socketWriter.print(resultStr)
                    socketWriter.flush()
                }catch (e:Throwable){
                    rcvStr = JsonStr.systemErrorStr
                    Log.e(tag, e.toString())
                }finally {
                    // Runs once per loop pass, even on error. When close() makes accept throw, the
                    // callback still gets the system-error string once before the loop sees the
                    // closed socket and exits.
                    callback.call(rcvStr)
                    try {
                        // Each close has its own try, so one failure doesn't stop the socket from
                        // being closed.
                        socketWriter?.close()
                    }catch (e:Exception){
                        Log.e(tag, e.toString())
                    }
                    try {
                        bufferedWriter?.close()
                    }catch (e:Exception){
                        Log.e(tag, e.toString())
                    }
                    try {
                        client?.close()
                    }catch (e:Exception){
                        Log.e(tag, e.toString())
                    }
                }
            }
        }catch (e:Throwable){
            Log.e(tag, e.toString())
        }
    }

    /** Frees the port; the waiting accept fails and run() ends. */
    fun close() {
        server.close()
    }

    /**
     * A notify request succeeds only when getJsonStr gives a non-empty playlist and playlistIndex.
     * For example, data that has only playlist gets the fail string. Any other func value
     * succeeds.
     */
    private fun getReturnStr(str:String): String{
        var resultStr = JsonStr.failStr

        try{
            val jsonReceived = JsonParser().parse(str)

            val func = jsonReceived.asJsonObject[JsonStr.func].asString

            when(func) {
                "notify"->{
                    val data = jsonReceived.asJsonObject[JsonStr.data].asJsonObject
                    val playlist = EtcUtil.getJsonStr(data, "playlist")
                    val playlistIndex = EtcUtil.getJsonStr(data, "playlistIndex")

                    if (playlist!="" && playlistIndex!="") resultStr = JsonStr.successStr
                }
                else -> {
                    resultStr = JsonStr.successStr
                }
            }
        }catch (e:Exception){
            Log.e(tag, e.toString())
            Log.d(tag, str)
            e.printStackTrace()
        } finally {
            // Returning from finally means any parsing exception still yields the fail string.
            return resultStr
        }
    }
}

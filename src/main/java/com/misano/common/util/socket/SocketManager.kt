/*
 * Sends data over TCP to one fixed host and port on background threads and reports back through
 * AsyncCallBack. sendFile streams a file in 10000-byte chunks. It calls back with file data, then
 * with progress after each chunk, or with "error". It stops early once MainActivity.FILE_SEND_ON
 * is false. sendAndReturn encodes a string with charsetName, writes it in one piece, reads the
 * full reply and calls back with the reply or a JsonStr error string. Each call opens and closes
 * its own socket, so calls share no connection state.
 */
package com.misano.common.util.socket

import android.content.ContentValues
import android.util.Log
import com.misano.beyondtube2.activity.MainActivity
import com.misano.common.util.callback.AsyncCallBack
import com.misano.common.util.obj.JsonStr
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset

/**
 * ip and port name the one endpoint every call connects to. charsetName is used only by
 * sendAndReturn, both to encode the request and to decode the reply.
 */
class SocketManager (
        private val ip: String,
        private val port: Int,
        private val charsetName: String = "UTF-8"
) {
    private val tag: String = SocketManager::class.java.simpleName

    /**
     * Returns at once, because the transfer runs on a new thread. The callback is invoked from
     * that thread: one setFileData, then one setProgressData per chunk written, or error on any
     * failure.
     */
    fun sendFile(file: File, callback: AsyncCallBack<ContentValues>? = null) {
        try {
            Thread {
                var socket: Socket? = null
                var os: OutputStream? = null
                var fis: FileInputStream? = null

                try {
                    val sockAddress = InetSocketAddress(ip, port)
                    socket = Socket()

                    // soTimeout only limits blocking reads on the socket, which sendFile never
                    // performs, so here only the 3000 ms connect timeout applies.
                    socket.soTimeout = 3000
                    socket.connect(sockAddress, 3000)
                    os = socket.getOutputStream()

                    // For an empty file max is 0, but the first read returns -1 and breaks the
                    // loop before any division by max.
                    val max = file.length()    // Total data count
                    var cnt: Long = 0L         // Sent data count

                    val buffer = ByteArray(10000)
                    fis = file.inputStream()

                    // Start time
                    val startTimeMillis: Long = System.currentTimeMillis()

                    // Reported before the first chunk is written, so a receiver has max before any
                    // progress arrives.
                    callback?.call(ContentValues().apply {
                        put("func",         "setFileData")
                        put("name",         file.name)
                        put("max",          max)
                    })

                    // Keep sending until the file ends or sending is switched off
                    while (MainActivity.FILE_SEND_ON) {
                        // read returns -1 at end of file, which the len <= 0 check turns into the
                        // loop exit.
                        val len = fis.read(buffer)
                        if (len <= 0) {
                            break
                        }
                        os.write(buffer, 0 , len)

                        cnt += len

                        // The multiply comes before the integer divide so small fractions don't
                        // truncate to 0. For example, cnt 25000 and max 100000 gives 2500000 /
                        // 100000 = 25 %.
                        val progMsg = "In progress: $cnt/$max Byte(s) (${100L * cnt / max} %)"
                        println(progMsg)

                        callback?.call(ContentValues().apply {
                            put("func",         "setProgressData")
                            put("cnt",          cnt)
                            put("rateText",     "${100L * cnt / max}%")
                        })
                    }

                    // Also reached when FILE_SEND_ON stops the loop early, so a partial file ends
                    // without an error callback and only cnt < max shows it.
                    os.flush()
                } catch (e: Exception) {
                    Log.e(tag, e.toString())
                    callback?.call(ContentValues().apply {
                        put("func",         "error")
                    })
                } catch (e: Throwable) {
                    Log.e(tag, e.toString())
                    callback?.call(ContentValues().apply {
                        put("func",         "error")
                    })
                } finally {
                    // Each close has its own try, so a failure closing the file stream still lets
                    // the output stream and the socket be closed.
                    try {
                        fis?.close()
                    } catch (e: Exception) {
                        Log.e(tag, e.toString())
                    }
                    try {
                        os?.close()
                    } catch (e: Exception) {
                        Log.e(tag, e.toString())
                    }
                    try {
                        socket?.close()
                    } catch (e: Exception) {
                        Log.e(tag, e.toString())
                    }
                }
            }.start()
        } catch (e: Exception) {
            Log.e(tag, e.toString())
            e.printStackTrace()
            callback?.call(ContentValues().apply {
                put("func",         "error")
            })
        } catch (e: Throwable) {
            Log.e(tag, e.toString())
            e.printStackTrace()
            callback?.call(ContentValues().apply {
                put("func",         "error")
            })
        }
    }

    /**
     * Wraps the encoded string as a single array for the private overload. It returns before the
     * reply arrives.
     */
    fun sendAndReturn(str: String, callBack: AsyncCallBack<String>? = null, logging: Boolean = true) {
        val charset = Charset.forName(charsetName)
        val byteArray = str.toByteArray(charset)
        val byteArrays = arrayOf(byteArray)
        sendAndReturn(byteArrays, callBack, logging)
    }

    private fun sendAndReturn(byteArrays: Array<ByteArray>, callBack: AsyncCallBack<String>? = null, logging: Boolean = true) {
        // failStr reaches the callback only if the thread cannot be created or started. Otherwise
        // the thread overwrites cbStr.
        var cbStr = JsonStr.failStr
        try {
            Thread {
                var socket: Socket? = null
                var os: OutputStream? = null

                try {
                    val sockAddress = InetSocketAddress(ip, port)
                    socket = Socket()
                    socket.soTimeout = 3000
                    socket.connect(sockAddress, 3000)
                    os = socket.getOutputStream()

                    // Join all byte arrays into one buffer
                    val wholeByteArray = ByteArray(byteArrays.sumBy { it.size })
                    var idx = 0
                    for (a in byteArrays.indices) {
                        for (b in byteArrays[a].indices) {
                            wholeByteArray[idx++] = byteArrays[a][b]
                        }
                    }

                    os.write(wholeByteArray)
                    os.flush()

                    val reader = BufferedReader(InputStreamReader(socket.getInputStream(), charsetName))
                    val stringBuilder = StringBuilder()
                    // readLines returns only after the server closes its side. Silence longer than
                    // 3000 ms times out and yields systemErrorStr. Line breaks are dropped, and
                    // decoding uses charsetName, as encoding does.
                    reader.readLines().forEach { stringBuilder.append(it) }
                    cbStr = stringBuilder.toString()
                    // Closed only on success. On failure the socket close in finally releases the
                    // input side.
                    reader.close()
                } catch (e: Exception) {
                    if (logging) {
                        Log.e(tag, e.toString())
                    }
                    // Any failure, including a connect or read timeout, replaces cbStr with
                    // systemErrorStr.
                    cbStr = JsonStr.systemErrorStr
                } catch (e: Throwable) {
                    if (logging) {
                        Log.e(tag, e.toString())
                    }
                    cbStr = JsonStr.systemErrorStr
                } finally {
                    try {
                        os?.close()
                    } catch (e: Exception) {
                        Log.e(tag, e.toString())
                    }
                    try {
                        socket?.close()
                    } catch (e: Exception) {
                        Log.e(tag, e.toString())
                    }
                    // Runs after both closes, giving one callback per call on the worker thread
                    // with either the reply or the error string.
                    callBack?.call(cbStr)
                }
            }.start()
        } catch (e: Exception) {
            Log.e(tag, e.toString())
            callBack?.call(cbStr)
        } catch (e: Throwable) {
            Log.e(tag, e.toString())
            callBack?.call(cbStr)
        }
    }
}

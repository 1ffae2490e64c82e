/*
 * Stand-in for the video player that the phone drives: a device on the network, which this machine
 * cannot have. It does the player's side of the protocol for real, on this machine:
 *  - socket commands on `port` (socketIp, playlist, playlistIndex, offline, offlineIndex, fileCancel),
 *    each one JSON text answered with the success or failure reply, then the connection closes;
 *  - after playlist and playlistIndex, a notify to port `notifyPort` of the address that sent socketIp;
 *  - HTTP on `httpPort` (getList.do, getCanUpload.do, upload, deleteOne.do, getThumbnail.do) over the
 *    offline files in `folder`, with `freeSpace` bytes of room;
 *  - the video port, which stores the raw bytes it is sent as a file of the folder.
 * Run alone: main(folder, port, httpPort, videoPort, freeSpace), all but the folder optional.
 */
package com.misano.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class StandInPlayer(
        val folder: File,
        val port: Int = 9375,
        val httpPort: Int = 8080,
        val videoPort: Int = 9366,
        var freeSpace: Long = 1L shl 30,
        val notifyPort: Int = 9365
) {
    private val success = "{\"return\":[{\"return_cd\":\"00000000\",\"return_msg\":\"success\",\"return_cnt\":\"0\"}]}"
    private val failure = "{\"return\":[{\"return_cd\":\"90000001\",\"return_msg\":\"[ERROR] error has occurred.\",\"return_cnt\":\"0\"}]}"

    @Volatile var playlist: List<String> = listOf()
    @Volatile var playlistIndex = -1
    @Volatile var offlineIndex = -1
    @Volatile var phone: InetAddress? = null
    /** Every command received, as "func:data", oldest first. */
    val received: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    /** The offline files in their play order. */
    val offline: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    private val commandServer = ServerSocket()
    private val videoServer = ServerSocket()
    private val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0)
    @Volatile private var receiving: Socket? = null
    private val serving = ArrayList<Thread>()
    private var receivedFiles = 0

    fun start(): StandInPlayer {
        folder.mkdirs()
        offline.addAll(folder.list()!!.sorted())
        commandServer.reuseAddress = true
        commandServer.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        videoServer.reuseAddress = true
        videoServer.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), videoPort))
        serving.add(thread(isDaemon = true, name = "player-commands") { serve(commandServer) { answerCommand(it) } })
        serving.add(thread(isDaemon = true, name = "player-video") { serve(videoServer) { receiveVideo(it) } })
        httpServer.createContext("/") { handleHttp(it) }
        httpServer.start()
        return this
    }

    fun stop() {
        commandServer.close()
        videoServer.close()
        httpServer.stop(0)
        // A port is free again only once the thread waiting in accept on it has returned.
        serving.forEach { it.join(1000) }
    }

    private fun serve(server: ServerSocket, handle: (Socket) -> Unit) {
        while (!server.isClosed) {
            val client = try { server.accept() } catch (e: Exception) { return }
            thread(isDaemon = true) { client.use { handle(it) } }
        }
    }

    private fun answerCommand(client: Socket) {
        val json = readJson(client.getInputStream())
        val reply = try { if (json == null) failure else run(json, client.inetAddress) } catch (e: Exception) { failure }
        client.getOutputStream().write(reply.toByteArray())
        client.getOutputStream().flush()
        client.shutdownOutput()
        if (json != null && reply == success && json["func"].asString.startsWith("playlist")) {
            thread(isDaemon = true) { notifyPhone() }
        }
    }

    /** Reads one JSON object: until its braces balance, since the phone keeps its side open. */
    private fun readJson(input: InputStream): JsonObject? {
        val bytes = ByteArrayOutputStream()
        var depth = 0
        var inString = false
        var escaped = false
        while (true) {
            val b = input.read()
            if (b < 0) return null
            bytes.write(b)
            val c = b.toChar()
            if (inString) {
                if (escaped) escaped = false else if (c == '\\') escaped = true else if (c == '"') inString = false
            } else if (c == '"') {
                inString = true
            } else if (c == '{') {
                depth++
            } else if (c == '}' && --depth == 0) {
                return JsonParser().parse(bytes.toString("UTF-8")).asJsonObject
            }
        }
    }

    private fun run(json: JsonObject, from: InetAddress): String {
        val func = json["func"].asString
        val data = json["data"].asString
        received.add("$func:$data")
        println("player: $func $data")
        when (func) {
            "socketIp" -> phone = from
            "playlist" -> {
                playlist = if (data == "") listOf() else data.split(",")
                playlistIndex = 0
            }
            "playlistIndex" -> {
                val index = data.toInt()
                if (index !in playlist.indices) return failure
                playlistIndex = index
            }
            "offline" -> {
                val order = if (data == "") listOf() else data.split(",")
                if (order.sorted() != offline.sorted()) return failure
                offline.clear()
                offline.addAll(order)
            }
            "offlineIndex" -> {
                val index = data.toInt()
                if (index !in offline.indices) return failure
                offlineIndex = index
            }
            "fileCancel" -> receiving?.close()
            else -> return failure
        }
        return success
    }

    /** Tells the phone what plays now, as the player does after each change of playlist or index. */
    fun notifyPhone() {
        val address = phone ?: return
        val data = JsonObject()
        data.addProperty("playlist", playlist.joinToString(","))
        data.addProperty("playlistIndex", playlistIndex.toString())
        val json = JsonObject()
        json.addProperty("func", "notify")
        json.add("data", data)
        try {
            Socket(address, notifyPort).use {
                it.soTimeout = 3000
                it.getOutputStream().write(json.toString().toByteArray())
                it.getOutputStream().flush()
                it.getInputStream().readBytes()
            }
        } catch (e: Exception) {
            println("player: notify failed: $e")
        }
    }

    private fun receiveVideo(client: Socket) {
        receiving = client
        val file = File(folder, "received_${++receivedFiles}.mp4")
        try {
            file.outputStream().use { client.getInputStream().copyTo(it) }
            offline.add(file.name)
            freeSpace -= file.length()
        } catch (e: Exception) {
            file.delete()
        } finally {
            receiving = null
        }
    }

    private fun handleHttp(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        var type = "text/plain"
        val body: ByteArray = when (exchange.requestURI.path) {
            "/getList.do" -> offline.joinToString(",").toByteArray()
            "/getCanUpload.do" -> when {
                File(folder, query["filename"] ?: "").exists() -> "duplicate"
                (query["filesize"] ?: "0").toLong() > freeSpace -> "size"
                else -> "ok"
            }.toByteArray()
            "/upload" -> upload(exchange).toByteArray()
            "/deleteOne.do" -> delete(query["filename"] ?: "").toByteArray()
            "/getThumbnail.do" -> {
                type = "image/png"
                thumbnail()
            }
            else -> {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
                return
            }
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun delete(name: String): String {
        val file = File(folder, name)
        val size = file.length()
        if (!offline.remove(name) || !file.delete()) return "fail"
        freeSpace += size
        return "ok"
    }

    /** Stores the multipart part named "filename" under the file name it carries. */
    private fun upload(exchange: HttpExchange): String {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        val content = exchange.requestBody.readBytes()
        val text = String(content, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headers = part.substringBefore("\r\n\r\n")
            if (!headers.contains("name=\"filename\"")) continue
            val name = headers.substringAfter("filename=\"").substringBefore("\"")
            val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if (data.size > freeSpace || File(folder, name).exists()) return "fail"
            File(folder, name).writeBytes(data)
            freeSpace -= data.size
            offline.add(name)
            return "ok"
        }
        return "fail"
    }

    private fun thumbnail(): ByteArray {
        val image = BufferedImage(96, 54, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color(0x2F, 0x49, 0x67)
        graphics.fillRect(0, 0, 96, 54)
        graphics.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val player = StandInPlayer(File(args.getOrElse(0) { "player-files" }),
                    args.getOrElse(1) { "9375" }.toInt(), args.getOrElse(2) { "8080" }.toInt(),
                    args.getOrElse(3) { "9366" }.toInt(), args.getOrElse(4) { (1L shl 30).toString() }.toLong())
            player.start()
            println("stand-in player: commands on ${player.port}, HTTP on ${player.httpPort}, video on ${player.videoPort}")
            Thread.currentThread().join()
        }
    }
}

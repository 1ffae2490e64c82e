/*
 * Stand-in for the YouTube Data API v3 search, which this machine cannot reach: an HTTP server that
 * answers GET /youtube/v3/search as the client library asks it. It searches the titles of the
 * catalog that ships beside it (catalog.tsv) for every word of `q`, pages through the matches
 * `maxResults` at a time with nextPageToken, and serves the thumbnails its answers point to.
 * Search.kt reaches it when the setting beyondtube.youtubeRootUrl is its rootUrl.
 * Run alone: main(port, catalog file).
 */
package com.misano.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

class StandInYouTube(val catalog: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val videos: List<Pair<String, String>> = catalog.readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.substringBefore("\t") to it.substringAfter("\t") }

    val rootUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): StandInYouTube {
        server.createContext("/youtube/v3/search") { search(it) }
        server.createContext("/vi/") { thumbnail(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun search(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val q = query["q"]
        // Requires q and type=video and ignores part and key, while the real search endpoint needs
        // part and an API key and treats q and type as optional.
        if (q == null || query["type"] != "video") {
            respond(exchange, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"q and type=video are required\"}}".toByteArray())
            return
        }
        val words = q.lowercase().split(" ").filter { it.isNotEmpty() }
        val matches = videos.filter { (_, title) -> words.all { title.lowercase().contains(it) } }
        val size = (query["maxResults"] ?: "5").toInt()
        val start = query["pageToken"]?.removePrefix("page-")?.toIntOrNull() ?: 0
        val items = JsonArray()
        for ((id, title) in matches.drop(start).take(size)) {
            val medium = JsonObject()
            medium.addProperty("url", "${rootUrl}vi/$id/mqdefault.jpg")
            val thumbnails = JsonObject()
            thumbnails.add("medium", medium)
            val snippet = JsonObject()
            snippet.addProperty("title", title)
            snippet.add("thumbnails", thumbnails)
            val itemId = JsonObject()
            itemId.addProperty("kind", "youtube#video")
            itemId.addProperty("videoId", id)
            val item = JsonObject()
            item.add("id", itemId)
            item.add("snippet", snippet)
            items.add(item)
        }
        val response = JsonObject()
        // Unlike the real API, the answer carries only items and nextPageToken, without kind, etag
        // or pageInfo.
        if (start + size < matches.size) response.addProperty("nextPageToken", "page-${start + size}")
        response.add("items", items)
        respond(exchange, 200, "application/json; charset=UTF-8", response.toString().toByteArray())
    }

    /**
     * Every /vi/ path gets the same plain 320×180 PNG, though its URL ends in .jpg; YouTube serves
     * each video's own JPEG.
     */
    private fun thumbnail(exchange: HttpExchange) {
        val image = BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color(0xDA, 0x58, 0x59)
        graphics.fillRect(0, 0, 320, 180)
        graphics.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        respond(exchange, 200, "image/png", out.toByteArray())
    }

    private fun respond(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = StandInYouTube(File(args.getOrElse(1) { "stubs/youtube/catalog.tsv" }), args.getOrElse(0) { "8090" }.toInt()).start()
            println("stand-in YouTube search at ${stub.rootUrl}")
            Thread.currentThread().join()
        }
    }
}

package com.misano.beyondtube2.youtube

import android.util.Log

import com.misano.common.util.callback.AsyncCallBack
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.youtube.YouTube
import com.google.api.services.youtube.model.ResourceId
import com.google.api.services.youtube.model.SearchListResponse
import com.google.api.services.youtube.model.SearchResult
import com.google.api.services.youtube.model.Thumbnail

import java.io.IOException

/**
 * As a Kotlin object, the init block runs once, on first access to Search.
 */
object Search {
    var tag = "Search"
        private set
    private val HTTP_TRANSPORT = NetHttpTransport()
    private val JSON_FACTORY = JacksonFactory()
    lateinit var youtube: YouTube
    private const val NUMBER_OF_VIDEOS_RETURNED = 25L

    // You should use a valid API key.
    private const val API_KEY = "YOUR_API_KEY"

    /**
     * If the build throws, the error is only logged and youtube stays unassigned. Any later access
     * to youtube then throws UninitializedPropertyAccessException.
     */
    init {
        try {
            // This object is used to make YouTube Data API requests. The last
            // argument is required, but since we don't need anything
            // initialized when the HttpRequest is initialized, we override
            // the interface and provide a no-op function.
            // The API's root URL is a setting (system property beyondtube.youtubeRootUrl), Google's
            // by default.
            youtube = YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, { request: HttpRequest? -> }).setApplicationName("beyondtube")
                    .setRootUrl(System.getProperty("beyondtube.youtubeRootUrl", YouTube.DEFAULT_ROOT_URL)).build()
        } catch (e: GoogleJsonResponseException) {
            Log.e(tag, "There was a service error: " + e.details.code + " : " + e.details.message);
        } catch (e: IOException) {
            Log.e(tag, "There was an IO error: " + e.cause + " : " + e.message)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * This returns at once while the request runs on a new thread. callBack is invoked on that
     * worker thread with the response, or with null on any failure.
     */
    fun searchList(q: String, pageToken: String? = null, callBack: AsyncCallBack<SearchListResponse?>? = null) {
        // This is captured by the lambda so that finally can pass whatever was assigned. It stays
        // null if execute throws.
        var searchResponse: SearchListResponse? = null
        try {
            Thread(Runnable {
                try {
                    // Define and execute the API request for retrieving search results.
                    searchResponse = youtube.search().list("id,snippet").apply {
                        setKey(API_KEY)
                        setQ(q)
                        type = "video"
                        // Only the page token and each item's id, title and medium thumbnail URL
                        // come back. Reading any other field of the response gives null.
                        fields = "nextPageToken,items(id/kind,id/videoId,snippet/title,snippet/thumbnails/medium/url)"
                        maxResults = NUMBER_OF_VIDEOS_RETURNED
                        videoEmbeddable = "true"
                        videoSyndicated = "true"
                        safeSearch = "strict"
                        // Without a token the first page is returned. Passing nextPageToken from
                        // an earlier response fetches the following page.
                        if (pageToken != null) this.pageToken = pageToken
                    }.execute()
                } catch (e: GoogleJsonResponseException) {
                    Log.e(tag, "There was a service error: " + e.details?.code + " : " + e.details?.message);
                } catch (e: IOException) {
                    Log.e(tag, "There was an IO error: " + e.cause + " : " + e.message)
                } catch (e: Exception) {
                    Log.e(tag, e.toString())
                } catch (e: Throwable) {
                    Log.e(tag, e.toString())
                } finally {
                    // The callback runs even after an exception, with null in that case.
                    callBack?.call(searchResponse)
                }
            }).start()
        } catch (e: Exception) {
            // This is reached only if the thread cannot be created or started. The callback is
            // then invoked on the caller's thread.
            Log.d(tag, e.toString())
            callBack?.call(searchResponse)
        } catch (e: Throwable) {
            Log.d(tag, e.toString())
            callBack?.call(searchResponse)
        }
    }

    /**
     * This fetches two consecutive pages for a fixed query and prints them to standard output,
     * with no callback. Unlike the other overload, it sets no videoSyndicated or safeSearch
     * filter.
     */
    fun searchList() {
        try {
            Thread(Runnable {
                try {
                    // Define the API request for retrieving search results.
                    val search = youtube.search().list("id,snippet")
                    // Set your developer key for non-authenticated requests.
                    search.key = API_KEY
                    search.q = "트와이스"

                    // Restrict the search results to only include videos.
                    search.type = "video"

                    // To increase efficiency, only retrieve the fields that the
                    // application uses.
                    search.fields = "nextPageToken,items(id/kind,id/videoId,snippet/title,snippet/thumbnails/medium/url)"
                    search.maxResults = NUMBER_OF_VIDEOS_RETURNED
                    search.videoEmbeddable = "true"

                    // Call the API and print results.
                    val searchResponse = search.execute()
                    Log.d(tag, "nextPageToken: " + searchResponse.getNextPageToken())
                    Log.d(tag, "items: " + searchResponse.getItems())
                    val searchResultList = searchResponse.items
                    if (searchResultList != null) {
                        prettyPrint(searchResultList.iterator(), "트와이스")
                    }

                    // Define the API request for the next page of search results.
                    val search2 = youtube.search().list("id,snippet")
                    // Set your developer key for non-authenticated requests.
                    search2.key = API_KEY
                    search2.q = "트와이스"

                    // Restrict the search results to only include videos.
                    search2.type = "video"

                    // To increase efficiency, only retrieve the fields that the
                    // application uses.
                    search2.fields = "nextPageToken,items(id/kind,id/videoId,snippet/title,snippet/thumbnails/medium/url)"
                    search2.maxResults = NUMBER_OF_VIDEOS_RETURNED
                    search2.videoEmbeddable = "true"
                    // This chains the second request to the first response. A null token leaves
                    // the parameter unset, so the first page is fetched again.
                    search2.pageToken = searchResponse.getNextPageToken()
                    // Call the API and print results.
                    val searchResponse2 = search2.execute()
                    Log.d(tag, "nextPageToken: " + searchResponse2.getNextPageToken())
                    Log.d(tag, "items: " + searchResponse2.items)
                    val searchResultList2 = searchResponse2.items
                    if (searchResultList2 != null) {
                        prettyPrint(searchResultList2.iterator(), "트와이스")
                    }
                } catch (e: GoogleJsonResponseException) {
                    Log.e(tag, "There was a service error: " + e.details?.code + " : " + e.details?.message);
                } catch (e: IOException) {
                    Log.e(tag, "There was an IO error: " + e.cause + " : " + e.message)
                } catch (e: Exception) {
                    Log.e(tag, e.toString())
                } catch (e: Throwable) {
                    Log.e(tag, e.toString())
                }
            }).start()
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        } catch (e: Throwable) {
            Log.e(tag, e.toString())
        }
    }

    /*
     * Prints out all video results in the Iterator. For each video, print the
     * title, video ID, and thumbnail.
     *
     * @param iteratorSearchResults Iterator of SearchResults to print
     * @param query Search query (String)
     */
    private fun prettyPrint(iteratorSearchResults: MutableIterator<SearchResult>, query: String) {
        println("\n=============================================================")
        // This prints the requested maximum, but a page may hold fewer items.
        println("   First $NUMBER_OF_VIDEOS_RETURNED videos for search on \"$query\".")
        println("=============================================================\n")
        if (!iteratorSearchResults.hasNext()) {
            println(" There aren't any results for your query.")
        }
        while (iteratorSearchResults.hasNext()) {
            val singleVideo: SearchResult = iteratorSearchResults.next()
            val rId: ResourceId = singleVideo.id
            // Confirm that the result represents a video. Otherwise, the
            // item will not contain a video ID.
            if (rId.kind == "youtube#video") {
                // If there is no medium thumbnail, the cast throws and the callers' catch blocks
                // log it.
                val thumbnail: Thumbnail = singleVideo.snippet.thumbnails["medium"] as Thumbnail
                println(" Video Id" + rId.videoId)
                println(" Title: " + singleVideo.snippet.title)
                println(" Thumbnail: " + thumbnail.url)
                println("\n-------------------------------------------------------------\n")
            }
        }
    }
}

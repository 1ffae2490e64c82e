/*
 * Lets Picasso load thumbnails for URIs whose scheme is "video": canHandleRequest routes matching
 * requests here, and load builds a mini-kind thumbnail from the URI's file path and reports it as
 * loaded from disk.
 */
package com.misano.beyondtube2.handler

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore

import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler

import java.io.IOException

class VideoRequestHandler : RequestHandler() {
    companion object {
        var SCHEME_VIDEO = "video"
    }

    override fun canHandleRequest(data: Request): Boolean {
        val scheme: String? = data.uri.scheme
        // Kotlin's == is null-safe, so a URI with no scheme gives false.
        return SCHEME_VIDEO == scheme
    }

    @Throws(IOException::class)
    override fun load(data: Request, policy: Int): Result {
        val bitmap: Bitmap? = ThumbnailUtils.createVideoThumbnail(
            data.uri.path,
            MediaStore.Images.Thumbnails.MINI_KIND
        )
        return Result(bitmap!!, Picasso.LoadedFrom.DISK)
    }
}

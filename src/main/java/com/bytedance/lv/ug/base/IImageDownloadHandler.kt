package com.bytedance.lv.ug.base

import android.graphics.Bitmap

import java.io.InputStream

/**
 * Host-supplied image loading: a blocking stream fetch, or an async fetch that hands a possibly
 * null Bitmap to a Callback.
 */
interface IImageDownloadHandler {

    fun downloadFile(imageUrl: String): InputStream?

    fun asyncDownloadImage(imageUrl: String, callback: Callback)

    interface Callback {
        fun onResult(bitmap: Bitmap?)
    }
}

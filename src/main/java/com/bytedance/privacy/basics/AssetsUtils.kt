package com.bytedance.privacy.basics

import android.content.Context
import android.util.Log
import java.io.IOException

object AssetsUtils {
    private const val TAG = "AssetsUtils"

    /**
     * The whole asset as UTF-8 text, or "" when the asset is missing or unreadable.
     */
    fun loadAssetFile(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            Log.e(TAG, "loadAssetFile failed, fileName = $fileName", e)
            ""
        }
    }
}

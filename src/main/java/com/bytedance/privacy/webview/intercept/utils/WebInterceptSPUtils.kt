/*
 * Opens one process-wide SharedPreferences file in private mode and hands out that file or a fresh
 * editor. init must run before any getter, and a repeated init call only logs.
 */
package com.bytedance.privacy.webview.intercept.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

object WebInterceptSPUtils {
    private lateinit var sharedPreferences: SharedPreferences
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    private const val TAG = "WebHook_LOG-${"WebInterceptSPUtils"}"

    internal fun init(application: Application) {
        if (!isInitialized()) {
            sharedPreferences = application.getSharedPreferences("web_intercept_sdk_prefs_file", Context.MODE_PRIVATE)
            initialized.set(true)
            Log.i(TAG, "WebInterceptSPUtils init_into isInitialized() = ${isInitialized()}")
        } else {
            Log.d(TAG, "WebInterceptSPUtils init_after isInitialized() = ${isInitialized()}")
        }
    }

    /**
     * Both getters read the lateinit field, so calling either before init throws
     * UninitializedPropertyAccessException.
     */
    fun getSp() = sharedPreferences

    fun getEdit() = sharedPreferences.edit()

    fun isInitialized() = initialized.get()
}

/*
 * Opens the SDK's private preferences file once and exposes it to the other dispatch classes.
 * Calls to init after the first are only logged. The sp and edit getters throw if they are used
 * before init, because they read a lateinit field.
 */
package com.bytedance.privacy.dispatch.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * description: sharedPreferences utils
 */
object DispatchSPUtils {

    private const val TAG = "Dispatch_LOG-"

    private lateinit var sharedPreferences: SharedPreferences

    private val initialized: AtomicBoolean = AtomicBoolean(false)

    fun init(application: Application) {
        if (!isInitialized()) {
            sharedPreferences = application.getSharedPreferences("dispatch_sdk_prefs_file", Context.MODE_PRIVATE)
            initialized.set(true)
            Log.i(TAG, "DispatchSPUtils init_into isInitialized() = ${isInitialized()}")
        } else {
            Log.d(TAG, "DispatchSPUtils init_after isInitialized() = ${isInitialized()}")
        }
    }

    val sp: SharedPreferences
        get() = sharedPreferences

    val edit: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    fun isInitialized() = initialized.get()
}

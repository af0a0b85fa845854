/*
 * Opens one private shared-preferences file for the region package and exposes it along with fresh
 * editors. init must run before sp or edit is read, because the backing property is lateinit and
 * throws UninitializedPropertyAccessException until it is assigned.
 */
package com.bytedance.privacy.region

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

object RegionSPUtils {
    private const val TAG = "Region_LOG-"
    private lateinit var sharedPreferences: SharedPreferences
    private val initialized = AtomicBoolean(false)

    internal fun init(application: Application) {
        // Repeat calls only log, which lets RegionManager's getters call init on every read.
        if (!isInitialized()) {
            sharedPreferences = application.getSharedPreferences("region_sdk_prefs_file", Context.MODE_PRIVATE)
            initialized.set(true)
            Log.i(TAG, "RegionSPUtils init_into isInitialized() = ${isInitialized()}")
        } else {
            Log.d(TAG, "RegionSPUtils init_after isInitialized() = ${isInitialized()}")
        }
    }

    val sp: SharedPreferences
        get() = sharedPreferences

    /**
     * Each access creates a new Editor. Changes must be applied or committed on the same instance
     * that made them, or they are lost.
     */
    val edit: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    fun isInitialized(): Boolean {
        return initialized.get()
    }
}

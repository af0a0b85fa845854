/*
 * Holds one process-wide SharedPreferences, opened in private mode from a fixed file name by the
 * first init call and then handed out by getSp and getEdit. init must run before either getter,
 * because reading the lateinit field earlier throws. Later init calls only log at debug level and
 * keep the first instance.
 */
package com.bytedance.privacy.sandbox.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

object SandboxSpUtils {
    private const val TAG = "Sandbox_LOG-"

    private lateinit var sharedPreferences: SharedPreferences

    private val initialized: AtomicBoolean = AtomicBoolean(false)

    fun init(application: Application) {
        if (!isInitialized()) {
            val mSharedPreferences: SharedPreferences = application.getSharedPreferences(
                "sandbox_impl_sdk_prefs_file", Context.MODE_PRIVATE
            )
            sharedPreferences = mSharedPreferences
            // The flag is set only after the field is assigned, so a true isInitialized means the
            // getters can read it.
            initialized.set(true)
            Log.i(TAG, "SandboxSpUtils init_into isInitialized() = ${isInitialized()}")
            return
        }
        Log.d(TAG, "SandboxSpUtils init_after isInitialized() = ${isInitialized()}")
    }

    fun getSp(): android.content.SharedPreferences {
        return sharedPreferences
    }

    fun getEdit(): android.content.SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    fun isInitialized(): Boolean {
        return initialized.get()
    }
}

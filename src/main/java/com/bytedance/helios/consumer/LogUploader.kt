package com.bytedance.helios.consumer

import com.bytedance.helios.sdk.HeliosEnvImpl

/**
 * Asks the host to upload its logs (through its event monitor's common log), at most once a
 * minute.
 */
object LogUploader {
    private const val MIN_INTERVAL_MS = 60_000L
    private var lastRequest = 0L

    @JvmStatic
    fun requestUpload() {
        val now = System.currentTimeMillis()
        synchronized(this) {
            if (lastRequest != 0L && now - lastRequest < MIN_INTERVAL_MS) return
            lastRequest = now
        }
        HeliosEnvImpl.get().eventMonitor?.monitorCommonLog("helios_alog_upload", mapOf("request_time" to now))
    }
}

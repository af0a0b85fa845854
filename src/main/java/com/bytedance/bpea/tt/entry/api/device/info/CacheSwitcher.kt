package com.bytedance.bpea.tt.entry.api.device.info

/**
 * Switches of the device-info entries: split dataflow ids per getter, the carrier cache, and
 * whether the first (initial-state) change notifications are skipped; errors go to cacheListener.
 */
object CacheSwitcher {
    /**
     * Told when the carrier cache fails, with the step ("init", a getter name) and the error.
     */
    interface CacheListener {
        fun onError(step: String, throwable: Throwable)
    }

    @JvmStatic
    @Volatile
    var enableSplitDFID: Boolean = false

    @JvmStatic
    @Volatile
    var enableCarrierCache: Boolean = true

    @JvmStatic
    @Volatile
    var enableOptimizeClearCache: Boolean = true

    @JvmStatic
    @Volatile
    var cacheListener: CacheListener? = null
}

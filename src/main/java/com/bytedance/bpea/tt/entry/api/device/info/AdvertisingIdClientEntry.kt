package com.bytedance.bpea.tt.entry.api.device.info

/**
 * Whether the app is in the background, as told by the process lifecycle, for the advertising-id
 * getters.
 */
object AdvertisingIdClientEntry {

    @Volatile
    var isBackground: Boolean = false
        private set

    @JvmStatic
    fun setIsBackground(background: Boolean) {
        isBackground = background
    }
}

package com.bytedance.helios.api

/**
 * Helios environment types shared with its hosts.
 */
interface HeliosEnv {
    /**
     * Told of Helios events of the type it was switched on for.
     */
    interface Callback {
        fun onEvent(type: Int, data: Any?)
    }
}

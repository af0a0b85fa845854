package com.bytedance.helios.api.consumer

/**
 * Sees each event before the consumers; returning true stops it.
 */
interface EventHandler {
    fun handleEvent(event: Event): Boolean
}

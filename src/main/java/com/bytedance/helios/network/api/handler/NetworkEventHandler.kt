package com.bytedance.helios.network.api.handler

import com.bytedance.helios.network.api.event.INetworkEvent

/**
 * Sees network events at one stage of the pipelines; handlers of a stage run by priority (high
 * first).
 */
interface NetworkEventHandler {
    fun handleEvent(event: INetworkEvent)

    fun priority(): Int

    fun stage(): Int
}

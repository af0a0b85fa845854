package com.bytedance.pumbaa.network.adapter.api

/**
 * Decides on one request from its network info (url, headers, ...) and feature info (trigger,
 * sandbox state, ...); null leaves it alone.
 */
interface NetworkHandler {
    fun onTraffic(networkInfo: Map<String, Any?>, featureInfo: Map<String, Any?>): NetworkAspectAction?

    fun name(): String
}

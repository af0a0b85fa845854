package com.bytedance.helios.network.api.event

import android.net.Uri
import com.bytedance.helios.api.consumer.BaseEvent

/**
 * The URLs a client (an image loader, a request builder) is about to load, with the scenes each
 * URL hit and whether its stack or only its info is collected.
 */
class NetworkStackEvent(override var baseEvent: BaseEvent = BaseEvent()) : INetworkEvent {
    val uris: MutableList<Uri> = mutableListOf()
    val uriScenes: MutableMap<Uri, Set<String>> = LinkedHashMap()
    var isCollectStack = false
    var isCollectInfo = false

    /**
     * Set when the stack is collected because the URL is requested often.
     */
    var isFrequencyCollectStack = false

    /**
     * The stack at the moment the URLs were requested.
     */
    var throwable: Throwable? = null
}

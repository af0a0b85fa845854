package com.bytedance.helios.network.content

import com.bytedance.helios.network.api.event.NetworkContentEvent

/**
 * The keys of the content an event carries (a map's keys or a JSON object's names), remembered on
 * the event.
 */
object ContentService {
    @JvmStatic
    fun getContentKeys(event: NetworkContentEvent): Set<String> {
        if (event.contentKeys.isEmpty()) {
            val keys = mutableSetOf<String>()
            event.mapContent?.keys?.forEach { keys.add(it.toString()) }
            event.jsonObjectContent?.keys()?.forEach { keys.add(it) }
            event.contentKeys = keys
        }
        return event.contentKeys
    }
}

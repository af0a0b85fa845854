/*
 * Holds one rule's outcome: whether it matched, and the header, cookie and query keys it matched.
 */
package com.bytedance.helios.network.trafficModify

data class NetworkTrafficCheckResult(
    val uniqueId: String = "",
    var isHit: Boolean = false,
    val headerKeys: MutableList<String>? = null,
    val cookieKeys: MutableList<String>? = null,
    val queryKeys: MutableList<String>? = null
)

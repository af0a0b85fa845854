/*
 * One rule: the value to find, its replacement, and the request parts to search.
 */
package com.bytedance.helios.network.trafficModify

data class NetworkTrafficRule(
    val uniqueId: String = "",
    val checkValue: String? = null,
    val replaceValue: String? = null,
    val components: List<Component>? = null
)

/*
 * Immutable record of one monitored API call: action, time, extra data, optional stack and call
 * site.
 */
package com.bytedance.pumbaa.inventory

data class ApiCallingEvent(
    val apiId: Int,
    var extraId: Int = 0,
    val action: String,
    val timestamp: Long,
    val callingExtra: Map<String, Any>,
    val stack: String? = null,
    val callSite: String = "",
    val isCrossStack: Boolean = false,
) {
    /**
     * Example: apiId 5 with extraId 2 gives "5(2)"; extraId 0 gives "5".
     */
    fun functionSigName(): String = if (extraId != 0) "$apiId($extraId)" else "$apiId"
}

/*
 * Carries a request's host, path, query-free URL, optional log id and region text as a value type.
 */
package com.bytedance.privacy.dispatch.api.monitor

data class BootDispatchBean (
    val host: String = "",
    val path:String = "",
    val urlNoQuery:String = "",
    val logId:String? = null,
    val cdnRegionStr:String = ""
) {

    /**
     * A null logId prints as the word null.
     */
    override fun toString(): String {
        return "BootDispatchBean(" +
            "host = $host, " +
            "path = $path, " +
            "urlNoQuery = $urlNoQuery, " +
            "logId = $logId, " +
            "cdnRegionStr = $cdnRegionStr" +
            ")"
    }
}

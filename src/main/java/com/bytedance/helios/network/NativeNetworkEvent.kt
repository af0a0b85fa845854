/*
 * Data class holding one network event's fields: trigger and task ids, the URL as both a parsed
 * object and a raw string, domains before and after Tnc, path, headers and hybrid-origin details.
 */
package com.bytedance.helios.network

import java.net.URL

data class NativeNetworkEvent(
    val triggerId: String,
    val taskId: String?,
    val urlObj: URL?,
    val url: String,
    val domainBeforeTnc: String,
    val domainAfterTnc: String,
    val path: String?,
    val calPath: String?,
    val header: Map<String, String>?,
    val dfid: String?,
    val eventSource: String?,
    val hybridOriginUrl: String?,
    val hybridOriginDomain: String?,
    val hybridChannel: String?,
    val dynamicCdnDomain: String?
)

/*
 * Carries a request's identifiers, URL parts and the names of its query and header fields as
 * mutable properties with no behavior of its own.
 */
package com.bytedance.helios.network.compare.entity

data class PNSNetworkConsumeModel(
    var uniqueId: String?,
    var triggerId: String?,
    var domain: String?,
    var path: String?,
    var scheme: String?,
    var queryFields: List<String>?,
    var headerFields: List<String>?,
    var hybridOriginUrl: String?,
    var hybridIsIsolate: String?,
    var eventSource: String?,
    var storeRegion: String?,
    var dfid: String?,
    var url: String?,
)

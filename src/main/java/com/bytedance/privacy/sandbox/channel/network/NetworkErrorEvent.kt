/*
 * Plain data holder for the report fields of one network error event: scene, both hosts, path,
 * query-free URL, page, dfid and status code.
 */
package com.bytedance.privacy.sandbox.channel.network

import com.bytedance.privacy.sandbox.api.report.EventSceneEnum

data class NetworkErrorEvent(
    val scene: EventSceneEnum,
    val sourceHost: String,
    val host: String,
    val path: String,
    val urlNoQuery: String,
    val networkType: String,
    val isDynamic: Boolean,
    val webviewPage: String,
    val dfid: String,
    val statusCode: Int
)

/*
 * Immutable record of one request's method, scheme, host, headers and channel.
 */
package com.bytedance.helios.network.session

data class BaseNetworkEvent(
    val method: String,
    val scheme:String,
    val host: String,
    val headers: Map<String,String>,
    val channel: String,

    )

/*
 * Carries one sandboxed request's method, url, headers, body, body size and extra string fields.
 */
package com.bytedance.helios.network

import java.nio.ByteBuffer

data class SandboxNetworkEvent(
    val method: String?, //GET|POST|PUT
    val url: String?,
    val headers: MutableMap<String, String>?,
    val body: ByteBuffer  ?,
    val bodySize: Int,
    val extra: MutableMap<String, String>?,
)

/*
 * Bundles a network response's code, message, raw response and headers; any field may be null.
 */
package com.bytedance.privacy.webview.intercept.api.network

import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Response

data class TTNetResponse(
    val code: Int?,
    val message: String?,
    val raw: Response?,
    val header: List<Header>?
)

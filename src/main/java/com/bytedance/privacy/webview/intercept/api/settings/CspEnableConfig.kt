/*
 * Gson-mapped CSP switches; when built from its defaults, nonce support is on and hash support is
 * off.
 */
package com.bytedance.privacy.webview.intercept.api.settings

import com.google.gson.annotations.SerializedName

data class CspEnableConfig(
    @SerializedName("csp_nonce_enable")
    val cspNonceEnable: Boolean = true,
    @SerializedName("csp_hash_enable")
    val cspHashEnable: Boolean = false
)

package com.bytedance.privacy.sandbox.api.channel.webrouter

import com.google.gson.annotations.SerializedName

/**
 * Unless the JSON supplies them, webview defaults to 0.01 and the other two to zero.
 */
data class HybridMonitorSample(
    @SerializedName("webview") var webview: Double = 0.01,
    @SerializedName("jsb") var jsb: Double = 0.0,
    @SerializedName("jsinjection") var jsinjection: Double = 0.0
)

/*
 * Carries one JSON flag, enabled, which defaults to true.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

data class NativeInterceptorConfig(
    @SerializedName("enabled")
    val enabled: Boolean = true
)

package com.bytedance.pumbaa.userinput.api

import com.google.gson.annotations.SerializedName

/**
 * Component configuration
 */
data class ComponentConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    
    @SerializedName("time_limit_ms")
    val timeLimitMs: Int = 5000
)

package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Which requests a modify config applies to.
 */
data class RangeConf(
    @SerializedName("condition") val condition: NetworkCondition = NetworkCondition()
)

package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * How one API id is controlled: its id and the action taken on it.
 */
data class ApiControlConfig(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("action") val action: String = ""
)

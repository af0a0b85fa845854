/*
 * Holds two navigation flags, both false by default, that Gson reads from enable and enable_rasp.
 */
package com.bytedance.pumbaa.hybrid.base

import com.google.gson.annotations.SerializedName

data class NavigationConfig(
    @SerializedName("enable")
    var isEnable: Boolean = false,
    @SerializedName("enable_rasp")
    val enableRasp: Boolean = false,
)

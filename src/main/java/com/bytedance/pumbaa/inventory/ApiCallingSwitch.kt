/*
 * Gson maps the JSON key contact_control_enable to ccEnable, which defaults to false.
 */
package com.bytedance.pumbaa.inventory

import com.google.gson.annotations.SerializedName

data class ApiCallingSwitch(
    @SerializedName("contact_control_enable")
    val ccEnable: Boolean = false,
)

/*
 * Configuration read with Gson field names. The defaults turn tracking off, sample every API at
 * 1.0, sample stacks at 0.1, set a period of 1*60*60 = 3600 and list no report fields.
 */
package com.bytedance.pumbaa.inventory

import com.google.gson.annotations.SerializedName

data class ApiCallingConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("api_sample") // 默认全放行
    val apiSample: Map<String, Double> = mapOf(ApiSampleRateManager.KEY_DEFAULT to 1.0),
    @SerializedName("stack_sample") // 默认采栈10%
    val stackSample: Map<String, Double> = mapOf(ApiSampleRateManager.KEY_DEFAULT to 0.1),
    @SerializedName("period")
    val period: Long = 1 * 60 * 60,
    @SerializedName("report_fields") // default empty
    val reportFields: List<String> = emptyList()
)

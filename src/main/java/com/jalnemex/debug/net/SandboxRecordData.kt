/*
 * Holds one recorded sandbox exchange as a Gson-serialized upload body: app context, channel,
 * request and response, dataflow id and optional experiment data.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

/**
 * experimentGroup and ruleHash are nullable and may be sent as absent.
 */
internal data class SandboxRecordData(
    @SerializedName("info")
    val info: AppInfo,

    @SerializedName("channel")
    val channel: String,

    @SerializedName("request_payload")
    val requestPayload: String,

    @SerializedName("response_payload")
    val responsePayload: SandboxResponse,

    @SerializedName("dataflow_id")
    val dataflowId: String,

    @SerializedName("experiment_group")
    val experimentGroup: String?,

    @SerializedName("rule_hash")
    val ruleHash: String?
)

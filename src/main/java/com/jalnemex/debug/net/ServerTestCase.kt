/*
 * Holds one test case as Gson maps it from JSON: a request payload sent on a channel, paired with
 * a SandboxResponse and a dataflow id.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class ServerTestCase(
    @SerializedName("id")
    val id: Int,
    @SerializedName("channel")
    val channel: String,
    @SerializedName("request_payload")
    val requestPayload: String,
    @SerializedName("response_payload")
    val responsePayload: SandboxResponse,
    @SerializedName("dataflow_id")
    val dataflowId: String
)

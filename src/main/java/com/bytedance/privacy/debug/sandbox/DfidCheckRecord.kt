/*
 * Describes one sandbox check result, serialized by Gson under the snake_case names; content keeps
 * its keys in insertion order.
 */
package com.bytedance.privacy.debug.sandbox

import com.google.gson.annotations.SerializedName
import java.util.LinkedHashMap

data class DfidCheckRecord(
    @SerializedName("dfid") val dfid: String,
    @SerializedName("channel") val channel: RecordChannel,
    @SerializedName("status") val status: RecordStatus,
    @SerializedName("status_code") val statusCode: Int = 0,
    @SerializedName("content") val content: LinkedHashMap<String, String> = linkedMapOf(),
) {
    /**
     * SandboxController treats every other channel as API.
     */
    val isNetworkChannel: Boolean
        get() = channel == RecordChannel.AG_NETWORK || channel == RecordChannel.THIRD_PARTY_NETWORK
}

/*
 * Serialized sandbox response: a numeric status code and reason text.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class SandboxResponse(
    @SerializedName("status_code")
    val statusCode: Int,

    @SerializedName("reason")
    val reason: String
)

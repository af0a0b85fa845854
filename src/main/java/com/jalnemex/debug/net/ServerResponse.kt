/*
 * Generic server reply envelope: a code, a message and optional typed data.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

internal data class ServerResponse<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String,
    @SerializedName("data")
    val data: T?
) {
    /**
     * Only code 0 counts as success.
     */
    val isSuccessful
        get() = code == 0
}

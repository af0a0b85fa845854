package com.bytedance.pumbaa.hybrid.base

import com.google.gson.annotations.SerializedName

/**
 * Bridge methods of one namespace; a first method "*" stands for every method of it.
 */
data class BridgeMethod(
    @SerializedName("namespace")
    val namespace: String = "",
    @SerializedName("method")
    val method: List<String> = emptyList()
)

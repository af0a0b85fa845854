/*
 * Holds one iframe rule as three string lists that Gson reads from the JSON keys shown.
 */
package com.bytedance.pumbaa.hybrid.base

import com.google.gson.annotations.SerializedName

/**
 * Each list defaults to empty.
 */
data class IframeConfigItem(
    @SerializedName("jsName")
    val jsName: List<String> = emptyList(),
    @SerializedName("mainFrameAllowList")
    val mainFrameAllowList: List<String> = emptyList(),
    @SerializedName("allow_business")
    val allowBusinessList: List<String> = emptyList()
)

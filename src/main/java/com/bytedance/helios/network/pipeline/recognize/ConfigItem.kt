/*
 * Pairs a name-list key with the identity string returned when a domain is found in that list.
 */
package com.bytedance.helios.network.pipeline.recognize

import com.google.gson.annotations.SerializedName

data class ConfigItem(
    @SerializedName("key")
    val key: String?,
    @SerializedName("val")
    val value: String?
)

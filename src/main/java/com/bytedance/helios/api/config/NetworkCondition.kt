/*
 * Collects three lists of ValueCondition, read from JSON keys domain, path and url; each defaults
 * to empty.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

data class NetworkCondition(
    @SerializedName("domain")
    val domainCondition: List<ValueCondition> = emptyList(),
    @SerializedName("path")
    val pathCondition: List<ValueCondition> = emptyList(),
    @SerializedName("url")
    val urlCondition: List<ValueCondition> = emptyList()
)

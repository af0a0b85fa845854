package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * A watched scene: the API ids it targets, its sample rate, and the URL parts that hit it (a
 * block list, or else an allow list).
 */
data class SceneConfig(
    @SerializedName("name") val name: String = "",
    @SerializedName("targets") val targets: Set<Int> = emptySet(),
    @SerializedName("sample_rate") val sampleRate: Double = 0.0,
    @SerializedName("block_list") val blockList: List<String> = emptyList(),
    @SerializedName("allow_list") val allowList: List<String> = emptyList(),
    @SerializedName("collect_stack") val isCollectStack: Boolean = false
)

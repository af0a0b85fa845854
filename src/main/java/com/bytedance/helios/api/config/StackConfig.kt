package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Stack capture of network events: whether, how often and how deep, and the scenes whose URLs
 * are watched.
 */
data class StackConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("sample_rate") val sampleRate: Double = 0.0,
    @SerializedName("max_depth") val maxDepth: Int = 50,
    @SerializedName("scene_configs") val sceneConfigs: List<SceneConfig> = emptyList()
)

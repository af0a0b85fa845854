package com.bytedance.pumbaa.userinput.api

import com.google.gson.annotations.SerializedName

/**
 * User input module configuration
 */
data class UserInputConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    
    @SerializedName("performance_sample_rate")
    val performanceSampleRate: Double = 0.1,
    
    @SerializedName("pipeline")
    val pipeline: PipelineConfig = PipelineConfig()
)

package com.bytedance.pumbaa.userinput.api

import com.google.gson.annotations.SerializedName

/**
 * Pipeline configuration
 */
data class PipelineConfig(
    @SerializedName("ui_text_field")
    val uiTextField: ComponentConfig = ComponentConfig(),
    
    @SerializedName("ui_text_view")
    val uiTextView: ComponentConfig = ComponentConfig()
)

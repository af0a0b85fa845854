package com.bytedance.pumbaa.hybrid.base

/**
 * JsGuard配置
 * @property injectJsGuardTestEnable Boolean
 * @property iframeConfigList List<IframeConfigItem>
 */
data class JsGuardConfig(
    val injectJsGuardTestEnable: Boolean = true,
    val iframeConfigList: List<IframeConfigItem> = emptyList()
)

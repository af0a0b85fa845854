package com.bytedance.pumbaa.hybrid.monitor.config

import com.bytedance.pumbaa.hybrid.monitor.api.PnsHybridMonitorSampleModel

data class HybridMonitorConfig(
  // webview 基础能力监控配置
  val webViewMonitorConfig: WebViewMonitorConfig,
  // js bridge 监控配置
  val bridgeMonitorConfig: BridgeMonitorConfig,
  // js inject 监控配置
  val jsInjectionMonitorConfig: JsInjectionMonitorConfig,
  // 接口采样率配置
  val samplingConfig: PnsHybridMonitorSampleModel? = null
)

/*
 * Declares the hybrid monitor entry points: set up with a config and an optional proxy, later
 * config replacement, and WebView event notices.
 */
package com.bytedance.pumbaa.hybrid.monitor.api

import android.view.View
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.hybrid.monitor.config.HybridMonitorConfig

interface IHybridMonitorPureService {

  /**
   * 发送 webview 监控事件
   */
  fun notifySparkWebViewEvent(url: String?, view: View?)

  fun init(config: HybridMonitorConfig, proxy: CommonProxy? = null)

  fun updateConfig(config: HybridMonitorConfig)
}

/*
 * Holds the JS injection monitor switch, off by default, and an optional provider of extra report
 * fields.
 */
package com.bytedance.pumbaa.hybrid.monitor.config

data class JsInjectionMonitorConfig(
  // js inject	监控开关
  var enable: Boolean = false,
  // 用户自定义参数补充给监控数据字段
  val extraInfoProvider: IHybridMonitorInfoProvider? = null
)

package com.bytedance.pumbaa.hybrid.monitor.config

import com.bytedance.pumbaa.hybrid.base.BridgeMethod

/**
 * Only enable is var, so it alone can change after construction.
 */
data class BridgeMonitorConfig(
  // js bridge	监控开关
  var enable: Boolean = false,
  // 不需要拦截的 bridge method 列表
  val ignoreBridgeMethodList: List<BridgeMethod> = arrayListOf(),
  // 需要解析参数的 bridge method 列表
  val allowParamBridgeList: List<String> = arrayListOf(),
  // 用户自定义参数补充给监控数据字段
  val extraInfoProvider: IHybridMonitorInfoProvider? = null
)

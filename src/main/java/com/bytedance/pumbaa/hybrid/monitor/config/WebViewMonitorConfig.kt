package com.bytedance.pumbaa.hybrid.monitor.config

import com.bytedance.pumbaa.hybrid.base.navigation.IHybridMonitorSparkProvider

/**
 * @Description Webview监控配置
 */
data class WebViewMonitorConfig(
    var enable: Boolean = true,
    /**
     * 其他Webview容器能力开关
     */
    val otherContainerEnable: Boolean = true,
    /**
     * ChromeTab拉起上报是否启用
     */
    val chromeCustomTabEnable: Boolean = true,
    /**
     * 第三方 Spark 接入配置， 默认打开
     */
    val sparkThirdEnable: Boolean = true,
    /**
     * Spark 信息提供
     */
    val sparkInfoProvider: IHybridMonitorSparkProvider? = null,
    /**
     * 额外事件数据提供
     */
    val extraInfoProvider: IHybridMonitorInfoProvider? = null,
    /**
     * 自定义根页面 Activity 名称
     * */
    val rootActivityName: String? = null,
)

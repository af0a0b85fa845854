package com.bytedance.vega.ug.attribute.api

/**
 * AttributeLaunchInfo
 *
 * @property launchTimes App启动次数
 * @property isColdLaunch 是否是冷启动
 * @property androidId Android ID
 */

data class AttributeLaunchInfo(
    val isColdLaunch: () -> Boolean,
    val launchTimes: () -> Long,
    val androidId: () -> String
)

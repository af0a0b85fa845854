/*
 * Times a block with System.nanoTime, converts the gap to milliseconds (2,500,000 ns gives 2.5)
 * and reports it with the scene and device score.
 */
@file:JvmName("ReportInjectKt")

package com.bytedance.lvpro.ttp

import com.bytedance.privacy.basics.TimeMonitor

inline fun <T> timeCost(scene: TimeMonitor.CostTimeType, block: () -> T): T {
    val start = System.nanoTime()
    // If the block throws, nothing is reported and the exception propagates.
    val t = block()
    val cost = (System.nanoTime() - start).toDouble() / 1000_000
    TimeMonitor.onEvent(
        "ttp_sdk_time_cost",
        hashMapOf(
            "cost_time" to cost,
            "ttp_sdk_time_cost_scene" to scene,
            "device_score" to TimeMonitor.getDeviceScore()
        )
    )
    return t
}

/*
 * timeCost runs the block once, on the caller's thread, and returns when it finishes.
 */
package com.bytedance.lvpro.ttp

object TimeMonitor {
    fun timeCost(type: CostTimeType, block: () -> Unit) {
        block()
    }

    /**
     * 耗时类型
     */
    enum class CostTimeType {
        TTPSDK_PARSE_SETTINGS_TIME,
    }
}

// Stand-in for the Helios SDK's CostTimeline (com.bytedance.helios.common.utils), not published:
// records how long each labelled step took since the previous one (or since creation).
package com.bytedance.helios.common.utils

class CostTimeline {
    class CostTimeLog(val label: String, val cost: Long)

    val costTimeLogs = mutableListOf<CostTimeLog>()
    private var last = System.nanoTime()

    /**
     * Logs the microseconds spent since the previous label.
     */
    fun logCostTime(label: String) {
        val now = System.nanoTime()
        costTimeLogs.add(CostTimeLog(label, (now - last) / 1000))
        last = now
    }
}

package com.bytedance.helios.network.pipeline

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps how many calls of each network API were handled and how long Helios spent on them, in
 * milliseconds.
 */
object AutoSkipApiManager {
    private val counts = ConcurrentHashMap<Int, AtomicLong>()
    private val costs = ConcurrentHashMap<Int, AtomicLong>()

    fun statisticsApiCost(id: Int, cost: Long) {
        counts.getOrPut(id) { AtomicLong() }.incrementAndGet()
        costs.getOrPut(id) { AtomicLong() }.addAndGet(cost)
    }

    /**
     * The mean cost of one call of the API, or 0 before its first call.
     */
    fun averageCost(id: Int): Long {
        val count = counts[id]?.get() ?: return 0
        return if (count == 0L) 0 else (costs[id]?.get() ?: 0) / count
    }
}

/*
 * Measures named code blocks or accepts already measured wall times, and reports them as
 * "pumbaa_performance" events when the name passes PumbaaEventConfig's performance sampling. A
 * BlockPeriod records its start time when created and collects category strings and extra
 * durations. monitorEnd adds the elapsed time under the block's name. All paths share the private
 * report method, which posts to a worker handler, looks up the event monitor there, and logs
 * rather than propagates any failure.
 */
package com.bytedance.pumbaa.core.event.report

import android.os.SystemClock
import android.util.Log
import com.bytedance.helios.common.utils.WorkerThread
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.core.event.config.PumbaaEventConfig
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.json.JSONObject

//一个无状态的上报器
object PerformanceMonitor {
    /**
     * Sampling is decided once, from the name at construction. Changing name later alters the key
     * used by monitorEnd but not the sampling result.
     */
    class BlockPeriod(var name: String) {
        private val startUptime = SystemClock.elapsedRealtimeNanos()
        private val category = JSONObject()
        private val duration = JSONObject()
        @get:JvmName("isHitSampleRate")
        val hitSampleRate = PumbaaEventConfig.get().hitPerformanceSampleRate(name)

        fun addCategory(name: String, value: String) {
            if (!hitSampleRate) {
                return
            }
            category.put(name, value)
        }

        fun addDuration(name: String, value: Long) {
            if (!hitSampleRate) {
                return
            }
            duration.put(name, value)
        }

        fun monitorEnd() {
            if (!hitSampleRate) {
                return
            }
            val endUptime = SystemClock.elapsedRealtimeNanos()
            // Converts nanoseconds to microseconds: an elapsed time of 2,500,000 ns is stored as
            // 2500. This overwrites any duration added earlier under the same name.
            duration.put(name, (endUptime - startUptime) / 1000)
            report(name, category, duration)
        }
    }

    private const val SERVICE_NAME = "pumbaa_performance"

    @JvmStatic
    fun monitorCostStart(
        name: String
    ): BlockPeriod {
        return BlockPeriod(name)
    }

    @JvmStatic
    fun monitorWallCost(
        name: String,
        wallCost: Long,
    ) {
        if (!PumbaaEventConfig.get().hitPerformanceSampleRate(name)) {
            return
        }
        // wallCost is stored unscaled, in whatever unit the caller measured.
        report(name, null, JSONObject().put(name, wallCost))
    }

    @JvmStatic
    fun monitorWallCost(
        name: String,
        wallCost: Long,
        category: Map<String, String>?
    ) {
        if (!PumbaaEventConfig.get().hitPerformanceSampleRate(name)) {
            return
        }
        val categoryJson = if (category != null) {
            val categoryJson = JSONObject()
            for ((key, value) in category) {
                categoryJson.put(key, value)
            }
            categoryJson
        } else {
            null
        }
        report(name, categoryJson, JSONObject().put(name, wallCost))
    }

    private fun report(
        name: String,
        category: JSONObject?,
        duration: JSONObject
    ) {
        WorkerThread.getHandler().post {
            runCatching {
                val monitor: IEventMonitor? = ServiceManager.get().getService(IEventMonitor::class.java)
                // An empty duration object is not reported, and a null category is passed on as
                // null.
                if (monitor != null && duration.length() > 0) {
                    monitor.monitorEvent(SERVICE_NAME, category, duration, null)
                }
            }.exceptionOrNull()?.let {
                Log.e(SERVICE_NAME, it.toString())
            }
        }
    }
}

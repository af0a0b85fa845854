/*
 * Reports timing measurements as performance events on the worker thread, but only when a sampling
 * check based on network settings passes. Each public method posts a task to the WorkerThread
 * handler. Inside that task, isReport reads costTimeSampleRate and asks SampleRateManager for a
 * yes or no. Only on yes does the task build ApmEvent perf events and pass them to Reporter.
 */
package com.bytedance.helios.network.util

import android.os.SystemClock
import com.bytedance.helios.api.consumer.ApmEvent
import com.bytedance.helios.api.consumer.Reporter
import com.bytedance.helios.common.utils.CostTimeline
import com.bytedance.helios.common.utils.WorkerThread
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.sampletrate.SampleRateManager

object CostTimeUtil {

    /**
     * Emits one event per costTimeLogs entry, named pipelineType_id_label (for example
     * "net_3_parse"). A single sampling check covers the whole timeline, so either all of its
     * entries are reported or none.
     */
    fun reportCostTime(id: Int, pipelineType: String, costTimeline: CostTimeline) {
        WorkerThread.getHandler().post {
            if (isReport()) {
                costTimeline.costTimeLogs.forEach {
                    val apmEvent = ApmEvent.createForPerf("${pipelineType}_${id}_${it.label}", it.cost)
                    apmEvent.isForceReport = true //Note：当前方法里已经做过采样了，后面report动作不做二次采样
                    Reporter.report(apmEvent)
                }
            }
        }
    }

    fun reportCostTime(label: String, cost: Long) {
        WorkerThread.getHandler().post {
            if (isReport()) {
                val apmEvent = ApmEvent.createForPerf(label, cost)
                apmEvent.isForceReport = true //Note：当前方法里已经做过采样了，后面report动作不做二次采样
                Reporter.report(apmEvent)
            }
        }
    }

    fun reportCostTimeWithStart(label: String, startNanos: Long) {
        // Elapsed time is taken on the calling thread before posting, so time spent in the worker
        // queue is not counted. Dividing nanoseconds by 1_000 gives microseconds: a gap of
        // 2_500_000 ns reports 2500. startNanos must come from the same elapsedRealtimeNanos
        // clock.
        val cost = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1_000
        WorkerThread.getHandler().post {
            if (isReport()) {
                val apmEvent = ApmEvent.createForPerf(label, cost)
                apmEvent.isForceReport = true //Note：当前方法里已经做过采样了，后面report动作不做二次采样
                Reporter.report(apmEvent)
            }
        }
    }

    private fun isReport(): Boolean {
        // If the settings, the network config or the rate is missing, this returns false and
        // nothing is reported.
        val sampleRate = NetworkComponent.settings?.networkConfig?.costTimeSampleRate ?: return false
        return SampleRateManager.generateSampleRateResult(sampleRate)
    }
}

/*
 * Pairs the two control results produced for one network request, one from the new architecture
 * and one from the old, and reports whether they agree. On one thread, callers store the request's
 * traffic details and the first control result. They then pass the second result to
 * addAfterNetworkControlResult, which reads the stored values back, clears them, validates all
 * three, and compares and reports. Every entry point does nothing when needCompare is false.
 * Reports go through an event monitor fetched at initialization; without one, results are only
 * logged.
 */
package com.bytedance.helios.network.compare

import android.text.TextUtils
import android.util.Log
import com.bytedance.helios.network.compare.entity.CompareResult
import com.bytedance.helios.network.compare.entity.PNSNetworkCompareModel
import com.bytedance.helios.network.compare.entity.PNSNetworkConsumeModel
import com.bytedance.helios.network.compare.experiment.NewArchCompareExperiment
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlin.jvm.JvmStatic

object PNSAspectCompareManager {

    private const val TAG = "PNSAspectCompareManager"

    //对比结果类型, 用于单次请求管控对比后上报监控
    const val TYPE_COMPARE_COST = "compare_cost" //对比成本
    const val TYPE_COMPARE_RESULT = "compare_network_result" //对比结果

    /**
     * True only when both the new and old control paths are enabled, since a comparison needs a
     * result from each; nothing in the shown code reassigns it after initialization.
     */
    private var needCompare = NewArchCompareExperiment.isEnableNewArchControl && NewArchCompareExperiment.isEnableOldArchControl
    private var eventMonitor: IEventMonitor? = null
    /**
     * Per-thread slots keep pending data separate for requests on different threads, so all three
     * calls for one request must run on the same thread to be paired.
     */
    private val consumeModelThreadLocal = object : ThreadLocal<PNSNetworkConsumeModel>() {}
    private val beforeCompareModelThreadLocal = object : ThreadLocal<PNSNetworkCompareModel>() {}

    init {
        Log.d(TAG, "needCompare switch is  $needCompare")
        //获得监控服务
        eventMonitor = ServiceManager.get().getService(IEventMonitor::class.java)
        if (eventMonitor == null) {
            Log.e(TAG, "eventMonitor is null")
        }
    }

    @JvmStatic
    fun enableCompare(): Boolean {
        return needCompare
    }

    @JvmStatic
    fun addNetworkTrafficDetail(consumeModel: PNSNetworkConsumeModel?) {
        if (!needCompare || consumeModel == null) {
            return
        }
        // Overwrites any detail left on this thread by an earlier request that never reached the
        // after step.
        consumeModelThreadLocal.set(consumeModel)
    }

    @JvmStatic
    fun addBeforeNetworkControlResult(beforeModel: PNSNetworkCompareModel?) {
        if (!needCompare || beforeModel == null) {
            return
        }
        beforeCompareModelThreadLocal.set(beforeModel)
    }

    @JvmStatic
    fun addAfterNetworkControlResult(afterModel: PNSNetworkCompareModel?) {
        if (!needCompare || afterModel == null) {
            return
        }
        // Reads what the earlier steps stored on this thread; either value may be null if those
        // steps were skipped or ran on another thread.
        val beforeModel = beforeCompareModelThreadLocal.get()
        val consumeModel = consumeModelThreadLocal.get()
        if (!check(beforeModel, afterModel, consumeModel)) {
            // Slots are cleared on failure too, so a rejected pairing cannot be matched with the
            // next request handled by this thread.
            beforeCompareModelThreadLocal.set(null)
            consumeModelThreadLocal.set(null)
            return
        }
        beforeCompareModelThreadLocal.set(null)
        consumeModelThreadLocal.set(null)
        // check has already rejected null before and consume models, so these non-null assertions
        // hold here.
        doCompare(beforeModel!!, afterModel, consumeModel!!)
    }

    private fun doCompare(beforeModel: PNSNetworkCompareModel, afterModel: PNSNetworkCompareModel, consumeModel: PNSNetworkConsumeModel) {
        //区分新/老架构
        val oldArchModel = if (beforeModel.isNewArch) afterModel else beforeModel
        val newArchModel = if (beforeModel.isNewArch) beforeModel else afterModel
        val result = CompareResult(oldArchModel, newArchModel, consumeModel)
        if (result.isMatch()) {
            //对比结果一致
            Log.d(TAG, "compare result is Yes")
        } else {
            //对比结果不一致, 打印出来
            Log.w(TAG, "compare result is No")
            Log.w(TAG, "diffs${result.diffs}\n$result")
        }
        Log.d(TAG, "the new cost ${newArchModel.costTimeMills} and the old cost ${oldArchModel.costTimeMills}")
        //上报监控
        eventMonitor?.monitorEvent("pns_compare_result", result.getCategory(TYPE_COMPARE_RESULT), result.getMetric(TYPE_COMPARE_RESULT), result.getExtra(TYPE_COMPARE_RESULT))
        eventMonitor?.monitorEvent("pns_compare_result", result.getCategory(TYPE_COMPARE_COST), result.getMetric(TYPE_COMPARE_COST), result.getExtra(TYPE_COMPARE_COST))
    }

    /**
     * Returns true only when all three models exist, both unique ids are non-null and equal, both
     * trigger ids are non-null and equal, and exactly one model is from the new architecture; each
     * rejection is logged.
     */
    private fun check(beforeModel: PNSNetworkCompareModel?, afterModel: PNSNetworkCompareModel?, consumeModel: PNSNetworkConsumeModel?): Boolean {
        if (beforeModel == null || afterModel == null || consumeModel == null) {
            Log.e(TAG, "data is null")
            return false
        }
        if (beforeModel.uniqueId == null || !TextUtils.equals(beforeModel.uniqueId, afterModel.uniqueId)) {
            Log.e(TAG, "unique id is not the same or is null")
            return false
        }
        // A missing trigger id is logged as a warning rather than an error, with the before
        // model's invokeId so the call can be traced.
        if (beforeModel.triggerId == null || afterModel.triggerId == null) {
            //triggerId 为空, 打印 api_id 便于对齐
            Log.w(TAG, "trigger id is null,but the api id is ${beforeModel.invokeId},the new arch doesn't handle it,but the old arch does")
            return false
        }
        if (!TextUtils.equals(beforeModel.triggerId, afterModel.triggerId)) {
            Log.e(TAG, "trigger id is not the same")
            return false
        }
        // xor is true only for one new and one old model; two models of the same kind take the
        // rejecting branch.
        if (beforeModel.isNewArch xor afterModel.isNewArch) {
            //一个为老架构、一个为新架构符合预期
        } else {
            //都为老架构、都为新架构, 不符合预期, 需要打印日志检查原因
            Log.e(TAG, "the before model isNewArch field is the same with after model ,plz set the field isNewArch correctly")
            return false
        }
        return true
    }
}

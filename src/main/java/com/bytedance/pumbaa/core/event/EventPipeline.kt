/*
 * Routes a privacy event through the rule engine and turns matched strategies into actions.
 * handleEvent validates the event synchronously, records timing and engine statistics when
 * sampled, notifies the per-call and global callbacks, then passes each strategy result to
 * handleResult. handleResult executes actions registered in the shared actionMap and returns the
 * rest to the caller. Asynchronous results arrive later through the engine callback and follow the
 * same path.
 */
package com.bytedance.pumbaa.core.event

import android.os.SystemClock
import android.util.Log
import com.bytedance.pns.engine.AsyncCallback
import com.bytedance.pns.engine.ExecuteResult
import com.bytedance.pns.engine.RuleEngineService
import com.bytedance.pns.engine.StrategyResult
import com.bytedance.pumbaa.common.business.worker.PumbaaWorker
import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread
import com.bytedance.pumbaa.core.event.EventPipeline.StrategyType.STRATEGY_TYPE_ASYNC
import com.bytedance.pumbaa.core.event.EventPipeline.StrategyType.STRATEGY_TYPE_SYNC
import com.bytedance.pumbaa.core.event.actions.AggregatedReportAction
import com.bytedance.pumbaa.core.event.actions.ReportAction
import com.bytedance.pumbaa.core.event.actions.StashAction
import com.bytedance.pumbaa.core.event.config.PumbaaEventConfig
import com.bytedance.pumbaa.core.event.decision.ActionConfig
import com.bytedance.pumbaa.core.event.decision.DecisionResult
import com.bytedance.pumbaa.core.event.decision.IAction
import com.bytedance.pumbaa.core.event.errors.DefaultUncaughtExceptionHandler
import com.bytedance.pumbaa.core.event.report.PerformanceMonitor
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object EventPipeline {
    const val TAG = "EventPipeline"

    enum class StrategyType {
        STRATEGY_TYPE_SYNC, STRATEGY_TYPE_ASYNC
    }

    interface OnHandleResultCallback {
        fun onHandleResult(type: StrategyType, event: PrivacyEvent, result: List<StrategyResult>?)
    }

    /**
     * Writers are registerDecisionAction and clearDecisionAction; handleResult reads while running
     * an action, so registration waits for any running execute to return.
     */
    private val rwLockActionMap = ReentrantReadWriteLock()

    // guarded by rwLockActionMap
    private val actionMap: MutableMap<String, IAction> = mutableMapOf(
        "report" to ReportAction,
        "stash" to StashAction,
        "aggregated_report" to AggregatedReportAction,
    )

    /**
     * Runs once when the object is first touched, so worker failures go to
     * DefaultUncaughtExceptionHandler before any event is handled.
     */
    init {
        PumbaaWorker.setUncaughtExceptionHandler(DefaultUncaughtExceptionHandler)
        PumbaaWorkerThread.get().uncaughtExceptionHandler = DefaultUncaughtExceptionHandler
    }

    /**
     * 注册Action，用于处理命中策略的隐私事件
     * @param action 自定义Action
     */
    fun registerDecisionAction(action: IAction) {
        // Registration is silently dropped while the pipeline is disabled, so an action registered
        // before enabling has no effect.
        if (!PumbaaEventConfig.get().enablePipeline) {
            return
        }

        rwLockActionMap.write {
            // A name already present, including the built-in report, stash and aggregated_report,
            // is replaced.
            actionMap[action.name()] = action
        }
    }

    /**
     * 清除注册的Action
     * @param action 自定义Action的名称
     */
    fun clearDecisionAction(action: String) {
        if (!PumbaaEventConfig.get().enablePipeline) {
            return
        }

        rwLockActionMap.write {
            actionMap.remove(action)
        }
    }

    /**
     * 获取EventPipeline当前状态，若返回false，则action都不可使用
     */
    @JvmStatic
    fun isEnabled(): Boolean {
        return PumbaaEventConfig.get().enablePipeline
    }

    /**
     * 获取RuleEngine当前是否已激活
     */
    @JvmStatic
    fun isActivated(): Boolean {
        return RuleEngineService.isActivated()
    }

    /**
     * 所有策略回调
     */
    private var handleResultCallback: OnHandleResultCallback? = null
    fun setOnHandleResultCallback(callback: OnHandleResultCallback?) {
        handleResultCallback = callback
    }

    /**
     * Returns only decisions whose action name has no registered IAction; registered ones are
     * executed here instead and left out of the list.
     */
    private fun handleResult(
        type: StrategyType,
        event: PrivacyEvent,
        result: StrategyResult
    ): List<DecisionResult> {
        if (PumbaaEventConfig.get().enableLogcat) {
            Log.d(TAG, "handleResult: $type -> $result")
        }
        // A result without a strategy id yields no decisions even if it lists actions.
        if (result.strategyId.isNullOrEmpty()) {
            return emptyList()
        }
        val decisionResults = arrayListOf<DecisionResult>()
        result.actions?.forEach { action ->
            if (action.actionId.isNullOrEmpty()) {
                return@forEach
            }
            if (action.name.isNullOrEmpty()) {
                return@forEach
            }
            // A missing sample rate is stored as -1.0 and missing params become an empty map.
            val decisionResult = DecisionResult(
                ActionConfig(
                    action.actionId!!,
                    action.name!!,
                    action.params ?: emptyMap()
                ),
                result.strategyId!!,
                result.sampleRate?.toDouble() ?: -1.0,
                event,
            )
            // Each action is executed while the read lock is held, so the map cannot change during
            // execute.
            rwLockActionMap.read {
                if (actionMap.containsKey(action.name)) {
                    actionMap[action.name]?.execute(decisionResult)
                } else {
                    // Names with no registered action go back to the caller as decisions to
                    // handle.
                    decisionResults.add(decisionResult)
                }
            }
        }
        return decisionResults
    }

    /**
     * 从隐私合规引擎中查询事件，返回命中策略的事件对应的action
     * 会回调同步/异步事件和策略
     * @param event 上报的隐私事件
     * @param callback 回调，用于接收同步/异步策略结果
     * @return 同步策略命中的隐私事件及action
     */
    @JvmStatic
    fun handleEvent(event: PrivacyEvent, callback: OnHandleResultCallback? = null): List<DecisionResult> {
        val pipelineStartTimeNanos = SystemClock.elapsedRealtimeNanos()
        // Time since the event was created, in microseconds: 2,500,000 ns elapsed becomes 2500.
        val elapsedEventCreateCostTimeInUs = (pipelineStartTimeNanos - event.eventCreateTime) / 1000

        // A disabled pipeline returns before monitoring starts, so no performance data is recorded
        // for this event.
        if (!isEnabled()) {
            return emptyList()
        }

        if (PumbaaEventConfig.get().enableLogcat) {
            Log.d(TAG, "handleEvent: $event")
        }

        val monData = PerformanceMonitor.monitorCostStart("EventPipeline.handleEvent")
        // Extra durations and categories are collected only when this call is sampled; monitorEnd
        // below runs either way.
        if (monData.hitSampleRate) {
            monData.addDuration("EventPipeline.createEvent", elapsedEventCreateCostTimeInUs)
            monData.addCategory("trigger_id", event.triggerId())
            monData.addCategory("trigger_biz", event.triggerBiz())
        }

        val decisionStartTimeData = SystemClock.elapsedRealtimeNanos()

        // 调用同步策略
        val syncResult = RuleEngineService.validate(event, object : AsyncCallback {
            // Both callbacks see the raw async results first, then registered actions run; the
            // unregistered decisions handleResult returns are not used here.
            override fun onCall(result: ExecuteResult?) {
                // 回调异步策略
                callback?.onHandleResult(STRATEGY_TYPE_ASYNC, event, result?.results)
                handleResultCallback?.onHandleResult(STRATEGY_TYPE_ASYNC, event, result?.results)
                result?.results?.forEach {
                    handleResult(STRATEGY_TYPE_ASYNC, event, it)
                }
            }
        })

        if (monData.hitSampleRate) {
            val executionTimeNs = SystemClock.elapsedRealtimeNanos() - decisionStartTimeData
            // Nanoseconds to microseconds; the log divides once more to show milliseconds, so
            // 3,400,000 ns is 3400 us and logs 3.
            val elapsedExecutionTimeInUs = executionTimeNs / 1000
            if (PumbaaEventConfig.get().enableLogcat) {
                Log.d(TAG, "EventPipeline.validate cost time: ${elapsedExecutionTimeInUs / 1000}")
            }
            monData.addDuration("EventPipeline.validate", elapsedExecutionTimeInUs)

            val statisticsStartTimeData = SystemClock.elapsedRealtimeNanos()

            // Each engine statistic is recorded under an engine_ prefix, so a key k becomes
            // engine_k; missing values fall back to an empty string or -1.
            syncResult?.statistics?.category?.let {
                val iterator: Iterator<String> = it.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    monData.addCategory("engine_$key", it.optString(key, ""))
                }
            }

            syncResult?.statistics?.metrics?.let {
                val iterator: Iterator<String> = it.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    monData.addDuration("engine_$key", it.optLong(key, -1))
                }
            }

            monData.addDuration("engine_add_statistics", (SystemClock.elapsedRealtimeNanos() - statisticsStartTimeData) / 1000)
        }

        // 回调同步策略
        callback?.onHandleResult(STRATEGY_TYPE_SYNC, event, syncResult?.results)
        // Sync callbacks fire before any sync action runs, so they observe results that
        // handleResult acts on afterwards.
        handleResultCallback?.onHandleResult(STRATEGY_TYPE_SYNC, event, syncResult?.results)

        // Collects decisions from every sync result in engine order; an empty list means no
        // unregistered action was hit.
        val syncDecisionResults: MutableList<DecisionResult> = arrayListOf()

        run {
            syncResult?.results?.forEach {
                val result = handleResult(STRATEGY_TYPE_SYNC, event, it)
                if (result.isNotEmpty()) {
                    syncDecisionResults.addAll(result)
                }
            }
        }

        monData.monitorEnd()

        return syncDecisionResults
    }
}

package com.bytedance.helios.network.pipeline

import com.bytedance.helios.common.utils.CostTimeline
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkStackEvent
import com.bytedance.helios.network.util.CostTimeUtil
import com.bytedance.helios.statichook.api.Result

/**
 * The old architecture's pipelines. Fuse (before the call): the stage-1 handlers, the allow list,
 * the data rules, the stage-2 handlers, then the report decision; the call is intercepted when the
 * event ended up fused. Guard (after the call): the strategies and the stage-4 handlers, then the
 * report decisions, on the monitor thread.
 */
object NetworkPipeline {
    fun startFusePipeline(event: INetworkEvent, costTimeline: CostTimeline): Result {
        EventHandlerManager.handleEventStage(1, event)
        costTimeline.logCostTime("fuse_stage_1")
        ValidDomainManager.handleEvent(event, costTimeline)
        costTimeline.logCostTime("fuse_allow_list")
        NetworkDataManager.handleEvent(event)
        costTimeline.logCostTime("fuse_data")
        EventHandlerManager.handleEventStage(2, event)
        NetworkReportManager.handleReport(event, "fuse")
        costTimeline.logCostTime("fuse_report")
        CostTimeUtil.reportCostTime(event.baseEvent.invokeContext.id, "fuse", costTimeline)
        return Result(event.baseEvent.handleResult.isFuse, event)
    }

    fun startGuardPipeline(event: INetworkEvent, costTimeline: CostTimeline) {
        if (event is NetworkStackEvent) {
            EventHandlerManager.handleEventStage(8, event)
            NetworkReportManager.handleReport(event, "guard")
            return
        }
        StrategyManager.handleSync(event)
        costTimeline.logCostTime("guard_strategy_sync")
        MonitorThread.handler.post {
            StrategyManager.handleAsync(event)
            EventHandlerManager.handleEventStage(4, event)
            NetworkReportManager.handleReport(event, "guard")
            if (event.baseEvent.inventoryCollection) {
                NetworkReportManager.handleReport(event, "inventory")
            }
        }
        CostTimeUtil.reportCostTime(event.baseEvent.invokeContext.id, "guard", costTimeline)
    }

    /**
     * Keeps the response body of an event chosen for inventory: a response that was already read
     * into the event stays as it is, otherwise the body delivered with the call is taken.
     */
    fun handleCopyResponse(event: INetworkEvent) {
        if (event !is NetworkApiEvent || event.resBody != null) return
        val result = event.baseEvent.invokeContext.result
        if (result is ByteArray) {
            event.resBody = String(result)
        }
    }
}

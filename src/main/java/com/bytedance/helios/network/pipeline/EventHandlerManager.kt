package com.bytedance.helios.network.pipeline

import com.bytedance.helios.common.utils.LogUtil
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.handler.NetworkEventHandler
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The event handlers switched on, run stage by stage by the pipelines: 1 before control, 2 and 4
 * after it, 7 before a report is sent, 8 for stack events, 9 when report tags are decided.
 */
object EventHandlerManager {
    private val handlers = CopyOnWriteArrayList<NetworkEventHandler>()

    @JvmStatic
    fun switchEventHandler(handler: NetworkEventHandler, enabled: Boolean) {
        synchronized(handlers) {
            if (enabled) {
                if (!handlers.contains(handler)) {
                    handlers.add(handler)
                }
            } else {
                handlers.remove(handler)
            }
        }
    }

    /**
     * Runs the handlers of the stage, higher priority first; a failing handler does not stop the
     * others.
     */
    @JvmStatic
    fun handleEventStage(stage: Int, event: INetworkEvent) {
        handlers.filter { it.stage() == stage }.sortedByDescending { it.priority() }.forEach {
            try {
                it.handleEvent(event)
            } catch (t: Throwable) {
                LogUtil.logcat("Helios:Network-Handler", { "${it.javaClass.simpleName} failed at stage $stage" }, 6, t)
            }
        }
    }
}

/*
 * Process-wide settings for the decision flow: a debug logging flag, an executor, and sets of
 * interceptors and event listeners that APISession iterates on every request.
 */
package com.bytedance.pumbaa.pdp.config

import com.bytedance.bpea.transmit.hook.ExecutorsHook
import com.bytedance.pumbaa.pdp.api.CheckInterceptor
import com.bytedance.pumbaa.pdp.api.DecisionCallback
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor

object PDPConfigCenter {
    var debug = false

    var asyncExecutor: Executor = ExecutorsHook.newSingleThreadExecutor()

    val checkInterceptors = ConfigSetManager<CheckInterceptor>()

    val decisionEventListeners = ConfigSetManager<DecisionCallback>()

    class ConfigSetManager<T> {
        // Duplicate adds are ignored, and iteration works on a snapshot, so adding or removing
        // while a request iterates does not throw.
        var set: CopyOnWriteArraySet<T> = CopyOnWriteArraySet()

        fun add(t: T) {
            set.add(t)
        }

        fun remove(t: T) {
            set.remove(t)
        }

        fun get(): Set<T> {
            return set
        }
    }
}

/*
 * Adapts AGP's WorkerExecutorFacade to the compat WorkerExecutorFacade: submit wraps the action
 * class and its parameter in a WorkActionAdapter, while await and close pass straight through.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.bytedance.gradle.compat.WorkerExecutorFacade
import java.io.Serializable

class WorkerExecutorFacadeAdapterV700(private val origin: com.android.ide.common.workers.WorkerExecutorFacade) :
    WorkerExecutorFacade {

    override fun submit(actionClass: Class<out Runnable>, parameter: Serializable) {
        origin.submit(WorkActionAdapter(actionClass, parameter))
    }

    override fun await() {
        origin.await()
    }

    override fun close() {
        origin.close()
    }
}

/*
 * Adapts the Android common library's WorkerExecutorFacade to this plugin's own
 * WorkerExecutorFacade interface, forwarding submit, await and close unchanged to the wrapped
 * instance.
 */
package com.bytedance.gradle.compat.internal

import com.bytedance.gradle.compat.WorkerExecutorFacade
import java.io.Serializable

class WorkerExecutorFacadeAdapter(private val origin: com.android.ide.common.workers.WorkerExecutorFacade) :
    WorkerExecutorFacade {
    override fun submit(actionClass: Class<out Runnable>, parameter: Serializable) {
        origin.submit(actionClass, parameter)
    }

    override fun await() {
        origin.await()
    }

    override fun close() {
        origin.close()
    }

}

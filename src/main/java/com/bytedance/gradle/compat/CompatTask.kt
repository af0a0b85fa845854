/*
 * Gradle task base class that takes its worker services from a TaskCompat built for this task. The
 * TaskCompat is created on first use, and both workExecutor and worker then read from that one
 * instance.
 */
package com.bytedance.gradle.compat

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Internal
import org.gradle.workers.WorkerExecutor

open class CompatTask : DefaultTask() {
    @get:Internal
    private val _taskCompat: TaskCompat by lazy { agpImpl.taskCompat(this) }

    @Internal
    fun getWorkerFacadeWithWorkers(): WorkerExecutorFacade {
        return _taskCompat.workerFacadeWithWorkers
    }

    @get:Internal
    val workExecutor: WorkerExecutor by lazy { _taskCompat.workExecutor() }

    @get:Internal
    val worker: WorkerExecutorFacade by lazy { getWorkerFacadeWithWorkers() }
}

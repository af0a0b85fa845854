/*
 * Gives a task a compat WorkerExecutorFacade. It asks the plugin's Workers.preferWorkers for a
 * facade bound to the project name, the task path and the task's worker executor, then wraps that
 * facade in WorkerExecutorFacadeAdapter.
 */
package com.bytedance.gradle.compat.v353.tasks

import com.android.build.gradle.internal.tasks.Workers
import com.bytedance.gradle.compat.WorkerExecutorFacade
import com.bytedance.gradle.compat.internal.AbsTaskCompat
import com.bytedance.gradle.compat.internal.WorkerExecutorFacadeAdapter
import org.gradle.api.Project
import org.gradle.api.Task

class TaskCompatImpl(task: Task) : AbsTaskCompat(task) {
    /**
     * Each access builds a new plugin facade and a new adapter.
     */
    override val workerFacadeWithWorkers: WorkerExecutorFacade get() {
        return WorkerExecutorFacadeAdapter(_getWorkerFacadeWithWorkers())
    }

    private fun _getWorkerFacadeWithWorkers(): com.android.ide.common.workers.WorkerExecutorFacade {
        return Workers.preferWorkers(project.name, task.path, workExecutor())
    }

    private val project: Project get() = task.project
}

/*
 * Supplies a task's worker executor facade by asking the plugin's Workers helper for one keyed by
 * project name and task path. That facade is wrapped in the project's adapter type.
 */
package com.bytedance.gradle.compat.v360.tasks

import com.android.build.gradle.internal.tasks.Workers
import com.bytedance.gradle.compat.WorkerExecutorFacade
import com.bytedance.gradle.compat.internal.AbsTaskCompat
import com.bytedance.gradle.compat.internal.WorkerExecutorFacadeAdapter
import org.gradle.api.Project
import org.gradle.api.Task

class TaskCompatImpl(task: Task) : AbsTaskCompat(task) {

    /**
     * This is computed on every read, so each access creates a new plugin facade and a new
     * adapter.
     */
    override val workerFacadeWithWorkers: WorkerExecutorFacade get() {
        return WorkerExecutorFacadeAdapter(_getWorkerFacadeWithWorkers())
    }

    private val project: Project
        get() = task.project

    private fun _getWorkerFacadeWithWorkers(): com.android.ide.common.workers.WorkerExecutorFacade =
        Workers.preferWorkers(project.name, task.path, workExecutor())
}

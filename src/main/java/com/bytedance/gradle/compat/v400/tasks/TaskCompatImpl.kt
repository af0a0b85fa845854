/*
 * Provides a WorkerExecutorFacade for a task by asking the plugin's Workers.preferWorkers for one
 * and wrapping it in the shared adapter. Each read of workerFacadeWithWorkers builds a new facade
 * from the task's project name, path and worker executor.
 */
package com.bytedance.gradle.compat.v400.tasks

import com.android.build.gradle.internal.tasks.AndroidVariantTask
import com.android.build.gradle.internal.tasks.Workers
import com.bytedance.gradle.compat.WorkerExecutorFacade
import com.bytedance.gradle.compat.internal.AbsTaskCompat
import com.bytedance.gradle.compat.internal.WorkerExecutorFacadeAdapter
import org.gradle.api.Project
import org.gradle.api.Task

class TaskCompatImpl(task: Task) : AbsTaskCompat(task) {


    override val workerFacadeWithWorkers: WorkerExecutorFacade
        get() {
            return WorkerExecutorFacadeAdapter(_workerFacadeWithWorkers)
        }


    private val project: Project
        get() {
            return task.project
        }

    private val _enableGradleWorkers: Boolean
        get() {
            // Only an AndroidVariantTask carries the enableGradleWorkers flag. Every other task
            // reports false.
            return if (task is AndroidVariantTask) {
                (task as AndroidVariantTask).enableGradleWorkers.get() as Boolean
            } else
                false
        }

    private val _workerFacadeWithWorkers: com.android.ide.common.workers.WorkerExecutorFacade
        get() {
            // The boolean tells preferWorkers whether Gradle workers should be used for this task.
            return Workers.preferWorkers(
                project.name, task.path,
                workExecutor(),
                _enableGradleWorkers,
            )
        }
}

/*
 * Supplies a task's worker executor facade by building the plugin's Gradle-workers facade for the
 * task and wrapping it in the compat adapter. The analytics build service that the facade needs is
 * found once, lazily, from the project's shared services.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.android.build.gradle.internal.profile.AnalyticsService
import com.android.build.gradle.internal.tasks.Workers
import com.bytedance.gradle.compat.WorkerExecutorFacade
import com.bytedance.gradle.compat.internal.AbsTaskCompat

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.provider.Provider

class TaskCompatImpl(task: Task) : AbsTaskCompat(task) {
    override val workerFacadeWithWorkers: WorkerExecutorFacade get() {
        return WorkerExecutorFacadeAdapterV700( _getWorkerFacadeWithWorkers() )
    }

    private val project: Project
        get() = task.project

    /**
     * The !! makes the first access throw if no analytics service is found.
     */
    private val analyticsService: Provider<AnalyticsService> by lazy {  getAnalyticsService(project)!! }

    private fun _getWorkerFacadeWithWorkers(): com.android.ide.common.workers.WorkerExecutorFacade {
        return Workers.withGradleWorkers(
                task.project.name,
                task.path,
                workExecutor(),
                analyticsService
        )
    }
}

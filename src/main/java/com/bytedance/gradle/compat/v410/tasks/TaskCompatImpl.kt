/*
 * Supplies worker facades for a task. Workers.preferWorkers receives the project name, the task
 * path, workExecutor() and a flag read from AndroidVariantTask. Its result is adapted to the
 * compat WorkerExecutorFacade.
 */
package com.bytedance.gradle.compat.v410.tasks

import com.android.build.gradle.internal.tasks.AndroidVariantTask
import com.android.build.gradle.internal.tasks.Workers
import com.bytedance.gradle.compat.WorkerExecutorFacade
import com.bytedance.gradle.compat.internal.AbsTaskCompat
import com.bytedance.gradle.compat.internal.WorkerExecutorFacadeAdapter
import org.gradle.api.Project
import org.gradle.api.Task

class TaskCompatImpl(task: Task) : AbsTaskCompat(task) {

  override val workerFacadeWithWorkers: WorkerExecutorFacade
    get() = WorkerExecutorFacadeAdapter(_getWorkerFacadeWithWorkers())

  private val project: Project
    get() = task.project

  private val _enableGradleWorkers: Boolean
    get() = if (task is AndroidVariantTask) (task as AndroidVariantTask).enableGradleWorkers.get() else false

  private fun _getWorkerFacadeWithWorkers(): com.android.ide.common.workers.WorkerExecutorFacade {
    return Workers.preferWorkers(project.name, task.path, workExecutor(), _enableGradleWorkers)
  }

  /**
   * When useGradleExecutor is false, the executor and flag are ignored and only the project name
   * and task path are passed to Workers.withThreads.
   */
  private fun _getWorkerFacadeWithThreads(useGradleExecutor: Boolean = false): com.android.ide.common.workers.WorkerExecutorFacade =
    if (useGradleExecutor) Workers.preferThreads(project.name, task.path, workExecutor(), _enableGradleWorkers) else Workers.withThreads(
      project.name, task.path
    )

}

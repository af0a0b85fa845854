/*
 * Gives a task a WorkerExecutorFacade built from its worker executor; each read of the property
 * wraps a fresh Workers.getWorker result in a new WorkerExecutorFacadeAdapter.
 */
package com.bytedance.gradle.compat.v342.tasks

import com.android.build.gradle.internal.tasks.Workers
import com.bytedance.gradle.compat.WorkerExecutorFacade
import com.bytedance.gradle.compat.internal.AbsTaskCompat
import com.bytedance.gradle.compat.internal.WorkerExecutorFacadeAdapter
import org.gradle.api.Task

class TaskCompatImpl(task: Task) : AbsTaskCompat(task) {
    override val workerFacadeWithWorkers: WorkerExecutorFacade get() {
        return WorkerExecutorFacadeAdapter(Workers.getWorker(workExecutor()))
    }

}

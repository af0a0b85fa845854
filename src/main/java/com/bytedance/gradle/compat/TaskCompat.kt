/*
 * Gives a task its Gradle WorkerExecutor and a facade over its workers.
 */
package com.bytedance.gradle.compat

import org.gradle.workers.WorkerExecutor

interface TaskCompat {
    fun workExecutor(): WorkerExecutor
    val workerFacadeWithWorkers: WorkerExecutorFacade
}

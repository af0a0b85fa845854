/*
 * Fetches the Gradle WorkerExecutor for the task's project by casting it to ProjectInternal and
 * querying its service registry.
 */
package com.bytedance.gradle.compat.internal

import org.gradle.api.Task
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.workers.WorkerExecutor

abstract class AbsTaskCompat(val task: Task) : TaskCompatInternal {
    override fun workExecutor(): WorkerExecutor {
        return (task.project as ProjectInternal).services.get(WorkerExecutor::class.java)
    }
}

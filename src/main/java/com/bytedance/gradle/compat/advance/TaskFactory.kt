/*
 * Registers a task from a TaskCreationAction and returns a TaskProvider of T.
 */
package com.bytedance.gradle.compat.advance

import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

interface TaskFactory {
    fun <T : Task> register(creationAction: TaskCreationAction<T>): TaskProvider<T>
}

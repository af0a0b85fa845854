/*
 * Receives the TaskProvider of a task typed T or a subtype.
 */
package com.bytedance.gradle.compat.advance

import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

interface TaskProviderCallback<T : Task> {
    fun handleProvider(taskProvider: TaskProvider<out T>)
}

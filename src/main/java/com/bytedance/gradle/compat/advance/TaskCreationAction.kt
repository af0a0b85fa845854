/*
 * Combines a task's name and type, a pre-configuration hook, configuration and a provider callback
 * into one action. handleProvider and preConfigure are empty by default, so subclasses need only
 * supply them when needed.
 */
package com.bytedance.gradle.compat.advance

import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

abstract class TaskCreationAction<T : Task> : TaskInformation<T>, PreConfigAction,
    TaskConfigAction<T>, TaskProviderCallback<T> {
    override fun handleProvider(taskProvider: TaskProvider<out T>) {}
    override fun preConfigure(taskName: String) {}
}

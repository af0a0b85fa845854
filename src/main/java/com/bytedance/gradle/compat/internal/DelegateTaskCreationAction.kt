/*
 * Adapts this library's TaskCreationAction to the Android Gradle plugin's abstract
 * TaskCreationAction so it can be handed to the plugin's task factory.
 */
package com.bytedance.gradle.compat.internal

import com.android.build.gradle.internal.tasks.factory.TaskCreationAction
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

/**
 * Every callback and both properties forward straight to the delegate, with no extra logic.
 */
class DelegateTaskCreationAction<T : Task>(private val delegate: com.bytedance.gradle.compat.advance.TaskCreationAction<T>)
    : TaskCreationAction<T>() {
    override fun preConfigure(taskName: String) {
        delegate.preConfigure(taskName)
    }

    override fun handleProvider(taskProvider: TaskProvider<T>) {
        delegate.handleProvider(taskProvider)
    }

    override fun configure(task: T) {
        delegate.configure(task)
    }

    override val name: String
        get() = delegate.getName()
    override val type: Class<T>
        get() = delegate.getType()
}

/*
 * Registers tasks through the Android Gradle plugin's internal task factory, which is built over
 * the project's task container. Each creation action is first wrapped in
 * DelegateTaskCreationAction.
 */
package com.bytedance.gradle.compat.internal

import com.android.build.gradle.internal.tasks.factory.TaskFactoryImpl as BaseTaskFactoryImpl
import com.bytedance.gradle.compat.advance.TaskCreationAction
import com.bytedance.gradle.compat.advance.TaskFactory
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

class TaskFactoryImpl(val project: Project) : TaskFactory {
    private val delegate = BaseTaskFactoryImpl(project.tasks)

    override fun <T : Task> register(creationAction: TaskCreationAction<T>): TaskProvider<T> {
        return delegate.register(DelegateTaskCreationAction(creationAction))
    }
}

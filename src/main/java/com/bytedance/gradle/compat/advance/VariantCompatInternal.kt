/*
 * Applies a VariantTaskCreationAction to a task, typed by the task and by the variant description.
 */
package com.bytedance.gradle.compat.advance

import com.bytedance.gradle.compat.VariantDes
import org.gradle.api.Task

interface VariantCompatInternal {
    fun <TaskT : Task, VariantDesT : VariantDes> configureVariantTask(
        create: VariantTaskCreationAction<TaskT, VariantDesT>,
        task: TaskT)
}

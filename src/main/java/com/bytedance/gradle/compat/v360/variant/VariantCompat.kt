/*
 * Finishes the setup of tasks made through the compat task-creation action. Each task is made to
 * depend on the variant's preBuild task and, when it is variant-aware, is given the variant's full
 * name. The variant description must wrap this plugin's internal VariantScope.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.scope.VariantScope
import com.android.build.gradle.internal.tasks.VariantAwareTask
import com.bytedance.gradle.compat.VariantDes
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.advance.VariantTaskCreationAction
import org.gradle.api.Task

object VariantCompat : VariantCompatInternal {
    override fun <TaskT : Task, VariantDesT : VariantDes> configureVariantTask(
        create: VariantTaskCreationAction<TaskT, VariantDesT>,
        task: TaskT
    ) {
        // The raw value must be an internal VariantScope; any other type throws ClassCastException
        // here, before the task is touched.
        val scope = (create.variantDes.raw<Any>() as VariantScope)

        // Makes the variant's preBuild task run before this task.
        task.dependsOn(scope.taskContainer.preBuildTask)
        if (task is VariantAwareTask) {
            task.variantName = scope.fullVariantName
        }
    }
}

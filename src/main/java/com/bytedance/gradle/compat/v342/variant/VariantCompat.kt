/*
 * Applies variant-specific setup to a task created by a VariantTaskCreationAction. It makes the
 * task depend on the variant's pre-build task and sets the full variant name on variant-aware
 * tasks. For tasks that are also AndroidBuilderTask instances, it copies the AndroidBuilder in
 * from the global scope by reflection. The raw object behind the creation action's variant
 * description must be a VariantScope.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.scope.VariantScope
import com.android.build.gradle.internal.tasks.AndroidBuilderTask
import com.android.build.gradle.internal.tasks.VariantAwareTask
import com.bytedance.gradle.compat.VariantDes
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.advance.VariantTaskCreationAction
import com.bytedance.gradle.compat.util.reflectField
import com.bytedance.gradle.compat.util.reflectInvoke
import org.gradle.api.Task

@Suppress("Unchecked")
internal object VariantCompat : VariantCompatInternal {
    private const val ANDROID_BUILDER =
        "com.android.builder.core.AndroidBuilder"

    override fun <TaskT : Task, VariantDesT : VariantDes> configureVariantTask(
        create: VariantTaskCreationAction<TaskT, VariantDesT>,
        task: TaskT
    ) {
        // A raw object of any other type throws ClassCastException here, before the task is
        // touched.
        val scope: VariantScope = create.variantDes.raw() as VariantScope
        val taskContainer = scope.taskContainer
        task.dependsOn(taskContainer.preBuildTask)
        if (task is VariantAwareTask) {
            val fullVariantName = scope.fullVariantName
            task.variantName = fullVariantName
            if (task is AndroidBuilderTask) {
                setAndroidBuilder(scope, task)
            }
        }
    }

    // The AndroidBuilder type is looked up reflectively and copied from the global scope into the task.
    private fun <TaskT : Task> setAndroidBuilder(
        variantScope: VariantScope,
        task: TaskT
    ) {
        // Class.forName throws ClassNotFoundException when this builder class cannot be loaded.
        val androidBuilderType = Class.forName(ANDROID_BUILDER)
        val globalScope = variantScope.globalScope
        val androidBuilder = globalScope.reflectField(
            "androidBuilder", androidBuilderType
        )
        // The parameter-type array picks the setAndroidBuilder overload that takes an
        // AndroidBuilder, and the value read from the field is spread in as its single argument.
        task.reflectInvoke<Unit>(
            "setAndroidBuilder",
            arrayOf(androidBuilderType), *arrayOf(androidBuilder)
        )
    }
}

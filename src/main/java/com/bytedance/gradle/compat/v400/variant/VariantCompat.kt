/*
 * Applies the plugin-side wiring a variant task needs after creation: the task gains a dependency
 * on the variant's pre-build task and, if it is variant-aware, receives the variant name from the
 * scope.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.scope.MutableTaskContainer
import com.android.build.gradle.internal.scope.VariantScope
import com.android.build.gradle.internal.tasks.VariantAwareTask
import com.bytedance.gradle.compat.VariantDes
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.advance.VariantTaskCreationAction
import org.gradle.api.Task

object VariantCompat : VariantCompatInternal {
  override fun <TaskT : Task, VariantDesT : VariantDes> configureVariantTask(
    create: VariantTaskCreationAction<TaskT, VariantDesT>, task: TaskT
  ) {
    // raw() must return the plugin's VariantScope, or this cast throws ClassCastException.
    val scope = create.variantDes.raw() as VariantScope
    val taskContainer: MutableTaskContainer = scope.taskContainer
    task.dependsOn(taskContainer.preBuildTask)
    if (task is VariantAwareTask) {
      task.variantName = scope.name
    }
  }

}

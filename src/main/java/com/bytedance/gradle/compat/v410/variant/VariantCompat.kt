/*
 * Applies per-variant setup to a task built by a VariantTaskCreationAction. If the action asks for
 * it, the task is made to depend on the variant's pre-build task. If the task is one of AGP's
 * variant-aware tasks, it also gets the variant name and the Gradle-workers flag from project
 * options.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.tasks.VariantAwareTask
import com.android.build.gradle.options.BooleanOption
import com.bytedance.gradle.compat.VariantDes
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.advance.VariantTaskCreationAction
import org.gradle.api.Task

object VariantCompat : VariantCompatInternal {
  override fun <TaskT : Task, VariantDesT : VariantDes> configureVariantTask(
    create: VariantTaskCreationAction<TaskT, VariantDesT>,
    task: TaskT
  ) {
    // The scope unwraps both of its origins: a ComponentInfo and a BaseVariant's properties.
    val variant = (create.variantDes as VariantScopeImpl).variant
    // The cast above means variantDes must be a VariantScopeImpl, or a ClassCastException is
    // thrown.
    if (create.dependsOnPreBuildTask) {
      task.dependsOn(variant.taskContainer.preBuildTask)
    }
    if (task is VariantAwareTask) {
      task.variantName = create.variantDes.name
      (task as VariantAwareTask).enableGradleWorkers.set(
        variant.services.projectOptions.get(BooleanOption.ENABLE_GRADLE_WORKERS)
      )
    }
  }
}

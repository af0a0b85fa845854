/*
 * Wires a task built by a VariantTaskCreationAction into its variant. It takes the plugin
 * VariantScope out of the action's variant descriptor, makes the task depend on that variant's
 * pre-build task, and sets the variant name on tasks that implement VariantAwareTask.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.scope.VariantScope
import com.android.build.gradle.internal.tasks.VariantAwareTask
import com.bytedance.gradle.compat.VariantDes
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.advance.VariantTaskCreationAction
import org.gradle.api.Task

@Suppress("UNCHECKED_CAST")
object VariantCompat : VariantCompatInternal {
  override fun <TaskT : Task, VariantDesT : VariantDes> configureVariantTask(
      create: VariantTaskCreationAction<TaskT, VariantDesT>,
      task: TaskT
  ) {
    val scope = create.variantDes.raw<VariantScope>()
    // Makes the variant's pre-build task run before this task.
    task.dependsOn(scope.taskContainer.preBuildTask)
    // Only tasks that implement VariantAwareTask get a variant name; any other task just gets the
    // dependency.
    if (task is VariantAwareTask) {
      task.variantName = scope.fullVariantName
    }
  }
}

package com.bytedance.gradle.compat.v410.variant

import com.android.build.api.variant.impl.VariantPropertiesImpl
import com.android.build.gradle.internal.tasks.VariantAwareTask
import com.android.build.gradle.internal.variant.ComponentInfo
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
    // Both casts throw ClassCastException unless the raw descriptor is a ComponentInfo whose
    // properties are a VariantPropertiesImpl.
    val variant = create.variantDes.raw<ComponentInfo<*, *>>().properties as VariantPropertiesImpl
    if (create.dependsOnPreBuildTask) {
      task.dependsOn(variant.taskContainer.preBuildTask)
    }
    // Only VariantAwareTask instances get the variant name and the worker flag from the project's
    // options; other tasks are left untouched.
    if (task is VariantAwareTask) {
      task.variantName = create.variantDes.name
      (task as VariantAwareTask).enableGradleWorkers.set(
        variant.services.projectOptions.get(BooleanOption.ENABLE_GRADLE_WORKERS)
      )
    }
  }
}

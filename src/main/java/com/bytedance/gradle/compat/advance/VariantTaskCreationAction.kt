package com.bytedance.gradle.compat.advance

import com.bytedance.gradle.compat.VariantDes
import org.gradle.api.Task

/**
 * A TaskCreationAction bound to one variant; VariantCompatInternal.configureVariantTask wires the
 * task to it (pre-build dependency, variant name).
 */
abstract class VariantTaskCreationAction<TaskT : Task, VariantDesT : VariantDes>(
    val variantDes: VariantDesT,
    val dependsOnPreBuildTask: Boolean = true
) : TaskCreationAction<TaskT>()

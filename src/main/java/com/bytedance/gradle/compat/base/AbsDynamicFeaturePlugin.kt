/*
 * Wraps a dynamic-feature plugin object: the subclass supplies the raw variant manager, which is
 * adapted on each access, and the Android extension is looked up from the project.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.AGP
import com.bytedance.gradle.compat.AdvanceAGPInternal
import com.bytedance.gradle.compat.AndroidExtension
import com.bytedance.gradle.compat.DynamicFeaturePlugin
import com.bytedance.gradle.compat.VariantManager
import org.gradle.api.Project

abstract class AbsDynamicFeaturePlugin <T> (val project: Project, originObj: Any): CompatAble<T>(originObj),
    DynamicFeaturePlugin
{
    // Raw object passed untyped to AdvanceAGPInternal.ofVariantManager.
    abstract fun get_variantManager(): Any

    override val variantManager: VariantManager get() {
        return AdvanceAGPInternal.ofVariantManager(project, get_variantManager())
    }

    override val extension: AndroidExtension get() {
        return AGP.withAndroidExtension(project)
    }
}

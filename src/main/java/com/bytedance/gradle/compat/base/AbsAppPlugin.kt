/*
 * Base for the app plugin's compat view. Subclasses supply the raw variant manager. Each read of
 * variantManager or extension calls AdvanceAGPInternal or AGP again with the project, and nothing
 * is kept here between reads.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.AGP
import com.bytedance.gradle.compat.AdvanceAGPInternal
import com.bytedance.gradle.compat.AndroidExtension
import com.bytedance.gradle.compat.AppPlugin
import com.bytedance.gradle.compat.VariantManager
import org.gradle.api.Project

abstract class AbsAppPlugin<T>(val project: Project, originObj: Any) : CompatAble<T>(originObj), AppPlugin {

    // The raw AGP variant manager, wrapped on each read of variantManager.
    abstract fun get_variantManager(): Any

    override val variantManager: VariantManager
        get() = AdvanceAGPInternal.ofVariantManager(project, get_variantManager())

    /**
     * Looks up the android extension through AGP with this plugin's project on every access.
     */
    override val extension: AndroidExtension
        get() = AGP.withAndroidExtension(project)
}

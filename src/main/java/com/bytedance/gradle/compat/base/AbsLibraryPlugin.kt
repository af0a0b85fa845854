/*
 * Wraps a library plugin object and exposes compat views of its variant manager and of the
 * project's Android extension. Each read builds a new view: the variant manager comes from the raw
 * object the subclass returns, and the extension is looked up from the project, not from the
 * origin object.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.AGP
import com.bytedance.gradle.compat.AdvanceAGPInternal
import com.bytedance.gradle.compat.AndroidExtension
import com.bytedance.gradle.compat.LibraryPlugin
import com.bytedance.gradle.compat.VariantManager
import org.gradle.api.Project

abstract class AbsLibraryPlugin<T>(val project: Project, originObj: Any) : CompatAble<T>(originObj),
    LibraryPlugin {

    /**
     * Subclasses return the plugin's own variant manager object, which is then wrapped by
     * variantManager.
     */
    abstract fun get_variantManager(): Any
    override val variantManager: VariantManager
        get() {
            return AdvanceAGPInternal.ofVariantManager(project, get_variantManager())
        }
    override val extension: AndroidExtension
        get() {
            return AGP.withAndroidExtension(project)
        }

}

/*
 * Turns the raw variant objects a subclass lists into VariantScope wrappers through
 * AdvanceAGPInternal.ofVariantScope. The list is rebuilt in the same order on every read, and
 * variantScopes returns the same result.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.AdvanceAGPInternal
import com.bytedance.gradle.compat.VariantManager
import com.bytedance.gradle.compat.VariantScope
import org.gradle.api.Project

abstract class AbsVariantManager<T>(val project: Project, originObj: Any) : CompatAble<T>(originObj),
    VariantManager {

    /**
     * Raw variant objects from the wrapped manager, supplied by subclasses.
     */
    abstract val _variants: List<Any>

    override val variants: List<VariantScope> get() {
        return this._variants.map {
            AdvanceAGPInternal.ofVariantScope(project, it)
        }
    }

    override val variantScopes: List<VariantScope> get() {
        return variants
    }
}

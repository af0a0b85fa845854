/*
 * Adapts AGP's VariantManager to the compat variant manager, supplying the manager's variant
 * scopes, untyped, as its raw variant list.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager

import org.gradle.api.Project

class VariantManagerImpl(project: Project, org: Any) :
    AbsVariantManager<VariantManager>(project, org) {
    override val _variants: List<Any> get() {
        return origin.variantScopes
    }

    override val checkClazz: Class<VariantManager> get() {
        return VariantManager::class.java
    }
}

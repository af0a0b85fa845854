/*
 * Wraps the internal variant manager, with VariantManager as its checkClazz, and exposes that
 * manager's variant scopes as the untyped list the base manager reads.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager
import org.gradle.api.Project

class VariantManagerImpl(project: Project, org: Any) :
    AbsVariantManager<VariantManager>(project, org) {
    override val checkClazz: Class<VariantManager>
        get() = VariantManager::class.java

    override val _variants: List<Any>
        get() = origin.variantScopes
}

package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager

import org.gradle.api.Project

class VariantManagerImpl(
    project: Project, org: Any
) : AbsVariantManager<VariantManager>(project, org) {

    /**
     * The elements are the manager's variant scopes, not variant objects.
     */
    override fun get_variants(): List<Any> = origin.variantScopes

    override fun getCheckClazz(): Class<VariantManager> {
        return VariantManager::class.java
    }

}

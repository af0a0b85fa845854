/*
 * Adapts the plugin's VariantManager for the compat base class, handing it the raw variant scopes
 * as _variants, read again from the manager on every access.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager

import org.gradle.api.Project

class VariantManagerImpl(
    project: Project, org: Any
) : AbsVariantManager<VariantManager>(project, org) {

    override val _variants: List<Any> get() = origin.variantScopes

    override val checkClazz: Class<VariantManager> get() {
        return VariantManager::class.java
    }

}

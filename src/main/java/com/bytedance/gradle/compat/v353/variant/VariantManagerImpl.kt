/*
 * Wraps the plugin's VariantManager for AbsVariantManager and exposes its variantScopes list,
 * unconverted, as _variants of type List<Any>.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager
import org.gradle.api.Project

class VariantManagerImpl(project: Project, org: Any) : AbsVariantManager<VariantManager>(project, org) {

    override val checkClazz: Class<VariantManager> get() = VariantManager::class.java

    override val _variants: List<Any> get() {
        return origin.variantScopes
    }
}

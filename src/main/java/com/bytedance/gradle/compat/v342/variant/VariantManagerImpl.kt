/*
 * Adapts the plugin's VariantManager to AbsVariantManager by exposing its variant scopes as the
 * untyped _variants list. checkClazz names VariantManager as the expected origin type.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager
import org.gradle.api.Project

class VariantManagerImpl(project: Project, org: Any) : AbsVariantManager<VariantManager>(project, org) {
    override val _variants: List<Any> get() {
        return origin.variantScopes
    }

    override val checkClazz: Class<VariantManager>
        get() = VariantManager::class.java
}

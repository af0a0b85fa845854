/*
 * Adapts the plugin's VariantManager so that the compat base class can read its variant list.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager
import org.gradle.api.Project

class VariantManagerImpl(project: Project, o: Any) :
    AbsVariantManager<VariantManager>(project, o) {

    override val checkClazz: Class<VariantManager> get() = VariantManager::class.java

    override val _variants: List<Any> get() {
        // The raw variant scopes are handed out as plain objects, and the base class decides how
        // to wrap each one.
        return origin.variantScopes
    }

}

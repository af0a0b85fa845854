/*
 * Wraps AGP's internal DynamicFeaturePlugin the same way the app plugin wrapper works:
 * variantManager is returned untyped and DynamicFeaturePlugin is named as the expected class.
 */
package com.bytedance.gradle.compat.v420

import com.android.build.gradle.internal.plugins.DynamicFeaturePlugin
import com.bytedance.gradle.compat.base.AbsDynamicFeaturePlugin
import org.gradle.api.Project

class DynamicFeaturePluginImpl(project: Project, org: Any) :
    AbsDynamicFeaturePlugin<DynamicFeaturePlugin>(project, org) {
    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<DynamicFeaturePlugin> get() {
        return DynamicFeaturePlugin::class.java
    }
}

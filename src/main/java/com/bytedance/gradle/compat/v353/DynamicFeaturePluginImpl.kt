/*
 * Wraps AGP's dynamic-feature plugin. It checks the origin against DynamicFeaturePlugin and
 * exposes the plugin's variant manager untyped.
 */
package com.bytedance.gradle.compat.v353

import com.android.build.gradle.DynamicFeaturePlugin
import com.bytedance.gradle.compat.base.AbsDynamicFeaturePlugin
import org.gradle.api.Project

class DynamicFeaturePluginImpl(project: Project, org: Any) :
    AbsDynamicFeaturePlugin<DynamicFeaturePlugin>(project, org) {
    override val checkClazz: Class<DynamicFeaturePlugin> get() {
        return DynamicFeaturePlugin::class.java
    }

    override fun get_variantManager(): Any {
        // This mirrors AppPluginImpl, so the shared base class gets the variant manager the same
        // way for both plugin kinds.
        return origin.variantManager
    }
}

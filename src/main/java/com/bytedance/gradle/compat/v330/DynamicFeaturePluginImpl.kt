/*
 * Wraps AGP's dynamic-feature plugin the same way the application plugin is wrapped. The base
 * class gets the plugin's variant manager as an untyped object, along with the expected plugin
 * class.
 */
package com.bytedance.gradle.compat.v330

import com.android.build.gradle.DynamicFeaturePlugin
import com.bytedance.gradle.compat.base.AbsDynamicFeaturePlugin
import org.gradle.api.Project

internal class DynamicFeaturePluginImpl(project: Project, org: Any) :
    AbsDynamicFeaturePlugin<DynamicFeaturePlugin>(project, org) {

    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<DynamicFeaturePlugin> get() {
        return DynamicFeaturePlugin::class.java
    }
}

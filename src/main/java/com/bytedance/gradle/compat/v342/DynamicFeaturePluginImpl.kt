/*
 * Wraps the AGP dynamic feature plugin for 3.4.x in the same way as AppPluginImpl: it returns the
 * plugin's variant manager untyped and names DynamicFeaturePlugin as the checked class.
 */
package com.bytedance.gradle.compat.v342

import com.bytedance.gradle.compat.base.AbsDynamicFeaturePlugin
import org.gradle.api.Project

internal class DynamicFeaturePluginImpl(project: Project, org: Any) : AbsDynamicFeaturePlugin<com.android.build.gradle.DynamicFeaturePlugin>(project, org) {
    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<com.android.build.gradle.DynamicFeaturePlugin> get() {
        return com.android.build.gradle.DynamicFeaturePlugin::class.java
    }
}

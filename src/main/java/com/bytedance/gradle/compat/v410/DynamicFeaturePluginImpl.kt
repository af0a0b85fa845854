/*
 * Wraps the Android Gradle plugin's DynamicFeaturePlugin. The generic argument already types
 * origin, so the variant manager is read without a cast and handed back untyped.
 */
package com.bytedance.gradle.compat.v410

import com.bytedance.gradle.compat.base.AbsDynamicFeaturePlugin
import org.gradle.api.Project

class DynamicFeaturePluginImpl(project: Project, org: Any) : AbsDynamicFeaturePlugin<com.android.build.gradle.internal.plugins.DynamicFeaturePlugin>(project, org) {
    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<com.android.build.gradle.internal.plugins.DynamicFeaturePlugin> get() {
        return com.android.build.gradle.internal.plugins.DynamicFeaturePlugin::class.java
    }
}

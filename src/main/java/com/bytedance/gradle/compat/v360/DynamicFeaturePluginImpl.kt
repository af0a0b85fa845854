/*
 * Wraps the Android Gradle plugin's DynamicFeaturePlugin and exposes its variant manager untyped
 * as Any. It names DynamicFeaturePlugin as the class that origin is cast to.
 */
package com.bytedance.gradle.compat.v360

import com.android.build.gradle.internal.plugins.DynamicFeaturePlugin
import com.bytedance.gradle.compat.base.AbsDynamicFeaturePlugin

import org.gradle.api.Project

class DynamicFeaturePluginImpl(project: Project, org: Any) :
    AbsDynamicFeaturePlugin<DynamicFeaturePlugin>(project, org) {

    override fun get_variantManager(): Any = (this.origin as DynamicFeaturePlugin).variantManager

    override val checkClazz: Class<DynamicFeaturePlugin>
        get() = DynamicFeaturePlugin::class.java
}

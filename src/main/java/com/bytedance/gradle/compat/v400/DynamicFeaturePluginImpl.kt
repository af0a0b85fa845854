/*
 * Wraps the Android DynamicFeaturePlugin, returning its variantManager property untyped as Any and
 * reporting DynamicFeaturePlugin as the class for checkClazz.
 */
package com.bytedance.gradle.compat.v400

import com.android.build.gradle.internal.plugins.DynamicFeaturePlugin
import com.bytedance.gradle.compat.base.AbsDynamicFeaturePlugin

import org.gradle.api.Project

class DynamicFeaturePluginImpl(project: Project, org: Any) : AbsDynamicFeaturePlugin<DynamicFeaturePlugin>(project, org) {
    override fun get_variantManager(): Any = origin.variantManager
    override val checkClazz: Class<DynamicFeaturePlugin>
        get() = DynamicFeaturePlugin::class.java

}

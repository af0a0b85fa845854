/*
 * Wraps the AGP application plugin for the AbsAppPlugin base, exposing its variant manager as Any
 * and naming AppPlugin as the checked class.
 */
package com.bytedance.gradle.compat.v342

import com.bytedance.gradle.compat.base.AbsAppPlugin
import org.gradle.api.Project

internal class AppPluginImpl(project: Project, org: Any) : AbsAppPlugin<com.android.build.gradle.AppPlugin>(project, org) {
    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<com.android.build.gradle.AppPlugin> get() {
        return com.android.build.gradle.AppPlugin::class.java
    }
}

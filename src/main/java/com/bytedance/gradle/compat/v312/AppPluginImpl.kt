/*
 * Wraps the AGP AppPlugin, and get_variantManager hands back the plugin's variant manager untyped
 * so other code can wrap it.
 */
package com.bytedance.gradle.compat.v312

import com.android.build.gradle.AppPlugin
import com.bytedance.gradle.compat.base.AbsAppPlugin
import org.gradle.api.Project

class AppPluginImpl(project: Project, org: Any) :
    AbsAppPlugin<AppPlugin>(project, org) {
    override val checkClazz: Class<AppPlugin> get() {
        return AppPlugin::class.java
    }

    override fun get_variantManager(): Any {
        return origin.variantManager
    }
}

/*
 * Wraps AGP's application plugin, giving the base class the plugin's variant manager as an untyped
 * object and the expected plugin class.
 */
package com.bytedance.gradle.compat.v330

import com.android.build.gradle.AppPlugin
import com.bytedance.gradle.compat.base.AbsAppPlugin
import org.gradle.api.Project

internal class AppPluginImpl(project: Project, org: Any) : AbsAppPlugin<AppPlugin>(project, org) {

    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<AppPlugin> get() {
        return AppPlugin::class.java
    }
}

/*
 * Wraps AGP's application plugin, naming AppPlugin as the class to check against.
 */
package com.bytedance.gradle.compat.v353

import com.android.build.gradle.AppPlugin
import com.bytedance.gradle.compat.base.AbsAppPlugin
import org.gradle.api.Project

class AppPluginImpl(project: Project, org: Any) : AbsAppPlugin<AppPlugin>(project, org) {
    override val checkClazz: Class<AppPlugin> get() {
        return AppPlugin::class.java
    }

    /**
     * Exposes the plugin's variant manager untyped, leaving its interpretation to the shared base
     * class.
     */
    override fun get_variantManager(): Any {
        return origin.variantManager;
    }
}

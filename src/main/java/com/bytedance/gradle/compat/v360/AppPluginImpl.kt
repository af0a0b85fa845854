/*
 * Wraps the plugin's internal AppPlugin for AbsAppPlugin and hands out its variantManager,
 * untyped, through get_variantManager.
 */
package com.bytedance.gradle.compat.v360

import com.android.build.gradle.internal.VariantManager
import com.android.build.gradle.internal.plugins.AppPlugin
import com.bytedance.gradle.compat.base.AbsAppPlugin
import org.gradle.api.Project

class AppPluginImpl(project: Project, org: Any) : AbsAppPlugin<AppPlugin>(project, org) {
    override val checkClazz: Class<AppPlugin> get() = AppPlugin::class.java

    override fun get_variantManager(): Any {
        return origin.variantManager
    }
}

/*
 * Wraps the internal application plugin, with AppPlugin as its checkClazz, and hands the base
 * class that plugin's variant manager as an untyped value.
 */
package com.bytedance.gradle.compat.v400

import com.android.build.gradle.internal.VariantManager
import com.android.build.gradle.internal.plugins.AppPlugin
import com.bytedance.gradle.compat.base.AbsAppPlugin
import org.gradle.api.Project

class AppPluginImpl(project: Project, org: Any) :
    AbsAppPlugin<AppPlugin>(project, org) {
    override fun get_variantManager(): Any = origin.variantManager
    override val checkClazz: Class<AppPlugin>
        get() = AppPlugin::class.java

}

/*
 * Wraps AGP's internal AppPlugin, returning its variantManager untyped and naming AppPlugin as the
 * expected class.
 */
package com.bytedance.gradle.compat.v420

import com.android.build.gradle.internal.plugins.AppPlugin
import com.bytedance.gradle.compat.base.AbsAppPlugin
import org.gradle.api.Project

class AppPluginImpl(project: Project, org: Any) :
    AbsAppPlugin<AppPlugin>(project, org) {

    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<AppPlugin> get() {
        return AppPlugin::class.java
    }


}

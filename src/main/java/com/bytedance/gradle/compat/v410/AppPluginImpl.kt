/*
 * Wraps the internal application plugin and hands its variant manager to the base class as a plain
 * object, which later goes through ofVariantManager.
 */
package com.bytedance.gradle.compat.v410

import com.android.build.gradle.internal.plugins.AppPlugin
import com.bytedance.gradle.compat.base.AbsAppPlugin
import org.gradle.api.Project

class AppPluginImpl(project: Project, o: Any) : AbsAppPlugin<AppPlugin>(project, o) {

    override val checkClazz: Class<AppPlugin> get() = AppPlugin::class.java

    override fun get_variantManager(): Any {
        return origin.variantManager
    }
}

/*
 * Wraps AGP's internal LibraryPlugin, returning its variantManager untyped for the base class and
 * naming LibraryPlugin as the expected class.
 */
package com.bytedance.gradle.compat.v420

import com.android.build.gradle.internal.plugins.LibraryPlugin
import com.bytedance.gradle.compat.base.AbsLibraryPlugin
import org.gradle.api.Project

class LibraryPluginImpl(project: Project, org: Any) :
    AbsLibraryPlugin<LibraryPlugin>(project, org) {
    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<LibraryPlugin> get() {
        return LibraryPlugin::class.java
    }

}

/*
 * Wraps the AGP LibraryPlugin, and get_variantManager returns the plugin's variant manager as an
 * untyped object for the caller to wrap.
 */
package com.bytedance.gradle.compat.v312

import com.android.build.gradle.LibraryPlugin
import com.bytedance.gradle.compat.base.AbsLibraryPlugin
import org.gradle.api.Project

class LibraryPluginImpl(project: Project, org: Any) :
    AbsLibraryPlugin<LibraryPlugin>(project, org) {
    override val checkClazz: Class<LibraryPlugin> get() {
        return LibraryPlugin::class.java
    }

    override fun get_variantManager(): Any {
        return origin.variantManager
    }

}

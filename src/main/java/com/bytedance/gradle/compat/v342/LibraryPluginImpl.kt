/*
 * Adapts the Android Gradle library plugin for the compat layer, reading its variant manager from
 * the wrapped plugin and returning it as Any.
 */
package com.bytedance.gradle.compat.v342

import com.android.build.gradle.LibraryPlugin
import com.bytedance.gradle.compat.base.AbsLibraryPlugin
import org.gradle.api.Project

class LibraryPluginImpl(project: Project, org: Any) : AbsLibraryPlugin<LibraryPlugin>(project, org) {
    override fun get_variantManager(): Any = origin.variantManager


    override val checkClazz: Class<LibraryPlugin> get() {
        return LibraryPlugin::class.java
    }
}

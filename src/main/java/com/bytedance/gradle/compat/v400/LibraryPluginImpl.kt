/*
 * Wraps the Android LibraryPlugin, handing out its variantManager property as Any and reporting
 * LibraryPlugin as the class for checkClazz.
 */
package com.bytedance.gradle.compat.v400

import com.android.build.gradle.internal.plugins.LibraryPlugin
import com.bytedance.gradle.compat.base.AbsLibraryPlugin

import org.gradle.api.Project

class LibraryPluginImpl(project: Project, org: Any) : AbsLibraryPlugin<LibraryPlugin>(project, org) {
    override fun get_variantManager(): Any = origin.variantManager

    override val checkClazz: Class<LibraryPlugin>
        get() = LibraryPlugin::class.java
}

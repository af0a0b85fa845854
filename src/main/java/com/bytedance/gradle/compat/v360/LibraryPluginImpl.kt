/*
 * Wraps the Android Gradle plugin's LibraryPlugin and returns its variant manager as Any, leaving
 * callers to wrap or cast it as needed.
 */
package com.bytedance.gradle.compat.v360

import com.android.build.gradle.internal.plugins.LibraryPlugin
import com.bytedance.gradle.compat.base.AbsLibraryPlugin

import org.gradle.api.Project

class LibraryPluginImpl(project: Project, org: Any) :
    AbsLibraryPlugin<LibraryPlugin>(project, org) {

    override val checkClazz: Class<LibraryPlugin>
        get() = LibraryPlugin::class.java

    override fun get_variantManager(): Any = (this.origin as LibraryPlugin).variantManager

}

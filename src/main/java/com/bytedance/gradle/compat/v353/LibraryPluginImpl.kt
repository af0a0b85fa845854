/*
 * Adapts the Android Gradle LibraryPlugin: get_variantManager returns origin's variantManager as
 * an untyped Any, and checkClazz names LibraryPlugin as the expected class.
 */
package com.bytedance.gradle.compat.v353

import com.android.build.gradle.LibraryPlugin
import com.bytedance.gradle.compat.base.AbsLibraryPlugin

import org.gradle.api.Project

class LibraryPluginImpl(project: Project, org: Any) : AbsLibraryPlugin<LibraryPlugin>(project, org) {
    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz: Class<LibraryPlugin>
        get() = LibraryPlugin::class.java

}

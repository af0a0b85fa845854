/*
 * Wraps the Android Gradle LibraryPlugin object, exposing its variantManager untyped and naming
 * LibraryPlugin as the class to check.
 */
package com.bytedance.gradle.compat.v330

import com.android.build.gradle.LibraryPlugin
import com.bytedance.gradle.compat.base.AbsLibraryPlugin
import org.gradle.api.Project

class LibraryPluginImpl(project: Project, org: Any) : AbsLibraryPlugin<LibraryPlugin>(project, org) {

    override fun get_variantManager(): Any {
        return origin.variantManager
    }

    override val checkClazz get() = LibraryPlugin::class.java
}

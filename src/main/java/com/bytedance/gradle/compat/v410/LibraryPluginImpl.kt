/*
 * Wraps the Android Gradle plugin's LibraryPlugin, returns its variant manager untyped, and names
 * LibraryPlugin as the checked class. The generic argument fixes the type of origin, so no cast is
 * needed.
 */
package com.bytedance.gradle.compat.v410

import com.bytedance.gradle.compat.base.AbsLibraryPlugin
import org.gradle.api.Project

class LibraryPluginImpl(project: Project, org: Any) : AbsLibraryPlugin<com.android.build.gradle.internal.plugins.LibraryPlugin>(project, org) {

    override fun get_variantManager(): Any {
        return (origin).variantManager
    }

    override val checkClazz: Class<com.android.build.gradle.internal.plugins.LibraryPlugin> get() {
        return com.android.build.gradle.internal.plugins.LibraryPlugin::class.java
    }
}

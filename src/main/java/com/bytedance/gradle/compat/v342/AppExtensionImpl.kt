/*
 * Wraps the AGP application extension, inheriting variant, transform, split and aapt access from
 * BaseAppExtensionImpl and naming AppExtension as the checked class.
 */
package com.bytedance.gradle.compat.v342

import org.gradle.api.Project

internal class AppExtensionImpl(project: Project, origin: Any) : BaseAppExtensionImpl<com.android.build.gradle.AppExtension>(project, origin) {
    override val checkClazz: Class<com.android.build.gradle.AppExtension> get() {
        return com.android.build.gradle.AppExtension::class.java
    }

}

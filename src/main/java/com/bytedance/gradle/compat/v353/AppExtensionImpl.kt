/*
 * Wraps an application module's AGP extension, naming AppExtension as the class to check the
 * origin against.
 */
package com.bytedance.gradle.compat.v353

import com.android.build.gradle.AppExtension
import org.gradle.api.Project

class AppExtensionImpl(project: Project, origin: Any) :
    BaseAppExtensionImpl<AppExtension>(project, origin) {
    override val checkClazz: Class<AppExtension> get() {
        return AppExtension::class.java
    }
}

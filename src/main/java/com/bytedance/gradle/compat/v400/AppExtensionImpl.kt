/*
 * Binds the shared app-extension wrapper to AppExtension, which it reports to the base class as
 * checkClazz.
 */
package com.bytedance.gradle.compat.v400

import com.android.build.gradle.AppExtension
import org.gradle.api.Project

class AppExtensionImpl(project: Project, origin: Any) :
    BaseAppExtensionImpl<AppExtension>(project, origin) {
    override val checkClazz: Class<AppExtension>
        get() = AppExtension::class.java
}

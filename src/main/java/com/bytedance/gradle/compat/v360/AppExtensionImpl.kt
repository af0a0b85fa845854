/*
 * Binds the shared application-extension wrapper to the plugin's AppExtension type through
 * checkClazz.
 */
package com.bytedance.gradle.compat.v360

import com.android.build.gradle.AppExtension
import org.gradle.api.Project

class AppExtensionImpl(project: Project, origin: Any): BaseAppExtensionImpl<AppExtension>(project, origin) {
    override val checkClazz: Class<AppExtension> get() = AppExtension::class.java
}

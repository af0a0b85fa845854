/*
 * Binds the shared base application extension wrapper to the plugin's AppExtension type.
 */
package com.bytedance.gradle.compat.v410

import com.android.build.gradle.AppExtension
import org.gradle.api.Project

class AppExtensionImpl(project: Project, origin: Any) :
    BaseAppExtensionImpl<AppExtension>(project, origin) {

    override val checkClazz: Class<AppExtension> get() = AppExtension::class.java
}

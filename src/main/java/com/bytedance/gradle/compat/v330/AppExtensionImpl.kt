/*
 * Wraps AGP's application extension, reusing every variant accessor from BaseAppExtensionImpl and
 * only supplying AppExtension as checkClazz.
 */
package com.bytedance.gradle.compat.v330

import com.android.build.gradle.AppExtension
import org.gradle.api.Project

internal class AppExtensionImpl(project: Project, origin: Any) :
    BaseAppExtensionImpl<AppExtension>(project, origin) {

    override val checkClazz: Class<AppExtension> get() {
        return AppExtension::class.java
    }
}

/*
 * Wraps the AGP AppExtension for application projects, reusing all variant and option logic from
 * BaseAppExtensionImpl.
 */
package com.bytedance.gradle.compat.v420

import org.gradle.api.Project
import com.android.build.gradle.AppExtension as AppExtensionV4

class AppExtensionImpl(project: Project, origin: Any) :
    BaseAppExtensionImpl<AppExtensionV4>(project, origin) {
    override val checkClazz: Class<AppExtensionV4> get() {
        return AppExtensionV4::class.java
    }
}

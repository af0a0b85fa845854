/*
 * Wraps a dynamic-feature project's android extension through the app base class, treating it as
 * an AppExtension and adding the DynamicFeatureExtension interface.
 */
package com.bytedance.gradle.compat.v420

import com.bytedance.gradle.compat.DynamicFeatureExtension
import org.gradle.api.Project
import com.android.build.gradle.AppExtension as AppExtensionV4

class DynamicFeatureExtensionImpl(project: Project, origin: Any) :
    BaseAppExtensionImpl<AppExtensionV4>(project, origin), DynamicFeatureExtension {
    override val checkClazz: Class<AppExtensionV4> get() {
        return AppExtensionV4::class.java
    }
}

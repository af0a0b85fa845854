/*
 * Wraps a dynamic feature module's android extension, typed as AppExtension, so all variant,
 * transform, split and aapt behaviour comes from BaseAppExtensionImpl.
 */
package com.bytedance.gradle.compat.v342

import com.bytedance.gradle.compat.DynamicFeatureExtension
import org.gradle.api.Project

internal class DynamicFeatureExtensionImpl(project: Project, origin: Any) : BaseAppExtensionImpl<com.android.build.gradle.AppExtension>(project, origin), DynamicFeatureExtension {
    override val checkClazz: Class<com.android.build.gradle.AppExtension> get() {
        return com.android.build.gradle.AppExtension::class.java
    }
}

/*
 * Exposes a dynamic-feature module through the AppExtension-backed accessors it inherits, and
 * reports AppExtension as its checked class.
 */
package com.bytedance.gradle.compat.v410

import com.bytedance.gradle.compat.DynamicFeatureExtension
import org.gradle.api.Project

class DynamicFeatureExtensionImpl(project: Project, origin: Any) : BaseAppExtensionImpl<com.android.build.gradle.AppExtension>(project, origin), DynamicFeatureExtension {
    override val checkClazz: Class<com.android.build.gradle.AppExtension> get() {
        return com.android.build.gradle.AppExtension::class.java
    }
}

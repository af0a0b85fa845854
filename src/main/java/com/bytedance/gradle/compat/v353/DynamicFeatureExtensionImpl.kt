/*
 * Wraps a dynamic-feature module's extension. It checks against AppExtension, so feature modules
 * reuse the application-variant logic of BaseAppExtensionImpl.
 */
package com.bytedance.gradle.compat.v353

import com.android.build.gradle.AppExtension
import com.bytedance.gradle.compat.DynamicFeatureExtension
import org.gradle.api.Project

class DynamicFeatureExtensionImpl(project: Project, origin: Any) :
    BaseAppExtensionImpl<AppExtension>(project, origin),
    DynamicFeatureExtension {

    override val checkClazz: Class<AppExtension> get() {
        return AppExtension::class.java
    }
}

/*
 * Exposes a dynamic-feature module's extension through the shared app extension adapter and
 * reports AppExtension as its checkClazz.
 */
package com.bytedance.gradle.compat.v400

import com.android.build.gradle.AppExtension
import com.bytedance.gradle.compat.DynamicFeatureExtension

import org.gradle.api.Project

class DynamicFeatureExtensionImpl(project: Project, origin: Any) : BaseAppExtensionImpl<AppExtension>(project, origin), DynamicFeatureExtension {
    override val checkClazz: Class<AppExtension>
        get() = AppExtension::class.java

}

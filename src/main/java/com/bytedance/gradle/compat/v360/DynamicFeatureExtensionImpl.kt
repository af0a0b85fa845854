/*
 * Binds the dynamic-feature extension interface to the shared app-extension wrapper, reusing its
 * variant, transform, split and AAPT accessors unchanged.
 */
package com.bytedance.gradle.compat.v360

import com.android.build.gradle.AppExtension
import com.bytedance.gradle.compat.DynamicFeatureExtension

import org.gradle.api.Project

class DynamicFeatureExtensionImpl(project: Project, origin: Any) :
    BaseAppExtensionImpl<AppExtension>(project, origin), DynamicFeatureExtension {

    override val checkClazz: Class<AppExtension>
        get() = AppExtension::class.java


}

package com.bytedance.gradle.compat.v410

import com.bytedance.gradle.compat.DynamicFeatureExtension
import org.gradle.api.Project

class DynamicFeatureExtensionImpl(project: Project, origin: Any) : BaseAppExtensionImpl<com.android.build.gradle.AppExtension>(project, origin), DynamicFeatureExtension {
    /**
     * Expects a plain AppExtension, the same type BaseAppExtensionImpl casts origin to.
     */
    override fun getCheckClazz(): Class<com.android.build.gradle.AppExtension> {
        return com.android.build.gradle.AppExtension::class.java
    }
}

/*
 * Treats a dynamic-feature module's extension as an AppExtension. This gives it all the
 * application-variant handling from BaseAppExtensionImpl while it also satisfies
 * DynamicFeatureExtension.
 */
package com.bytedance.gradle.compat.v330

import com.android.build.gradle.AppExtension
import com.bytedance.gradle.compat.DynamicFeatureExtension
import org.gradle.api.Project

class DynamicFeatureExtensionImpl(project: Project, origin: Any) : BaseAppExtensionImpl<AppExtension>(project, origin), DynamicFeatureExtension {

    override val checkClazz: Class<AppExtension> get() {
        return AppExtension::class.java
    }

}

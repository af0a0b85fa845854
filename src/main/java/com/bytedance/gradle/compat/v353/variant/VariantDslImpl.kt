/*
 * Adapts the plugin's GradleVariantConfiguration to the AbsVariantDsl contract. It reads
 * applicationId straight from that configuration, and it rebuilds the configuration's NDK ABI
 * filters as a fresh NdkOptionImpl each time ndkConfig is read.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.core.GradleVariantConfiguration
import com.bytedance.gradle.compat.NdkOptions
import com.bytedance.gradle.compat.base.AbsVariantDsl
import org.gradle.api.Project

class VariantDslImpl(
        project: Project, origin: Any
): AbsVariantDsl<GradleVariantConfiguration>(project, origin) {

    override val checkClazz: Class<GradleVariantConfiguration> get() = GradleVariantConfiguration::class.java

    override val applicationId: String get() {
        return origin.applicationId
    }

    override val ndkConfig: NdkOptions get() {
        val abiFilterData = origin.ndkConfig.abiFilters

        return NdkOptionImpl(abiFilterData)
    }
}

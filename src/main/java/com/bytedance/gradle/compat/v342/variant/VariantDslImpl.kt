/*
 * Adapts the plugin's GradleVariantConfiguration to AbsVariantDsl by reading the application id
 * and NDK ABI filters from the wrapped origin. checkClazz names the origin type the base class
 * expects.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.core.GradleVariantConfiguration
import com.bytedance.gradle.compat.NdkOptions
import com.bytedance.gradle.compat.base.AbsVariantDsl
import org.gradle.api.Project

class VariantDslImpl(project: Project, origin:Any) : AbsVariantDsl<GradleVariantConfiguration>(project, origin) {
    override val applicationId: String
        get() = origin.applicationId

    override val checkClazz: Class<GradleVariantConfiguration>
        get() = GradleVariantConfiguration::class.java

    /**
     * A new NdkOptionImpl is built on every read, so it reflects the current abiFilters.
     */
    override val ndkConfig: NdkOptions get() {
        val ndkConfig = origin.ndkConfig
        val abiFilters = ndkConfig.abiFilters
        return NdkOptionImpl(abiFilters)
    }


}

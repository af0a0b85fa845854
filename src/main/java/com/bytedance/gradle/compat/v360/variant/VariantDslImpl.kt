/*
 * Adapts a Gradle variant configuration to the shared variant DSL interface, exposing only its NDK
 * ABI filters and application id.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.core.GradleVariantConfiguration
import com.android.build.gradle.internal.dsl.CoreNdkOptions
import com.bytedance.gradle.compat.NdkOptions
import com.bytedance.gradle.compat.base.AbsVariantDsl
import org.gradle.api.Project

class VariantDslImpl(project: Project, origin: Any) :
    AbsVariantDsl<GradleVariantConfiguration>(project, origin) {
    override val checkClazz: Class<GradleVariantConfiguration>
        get() = GradleVariantConfiguration::class.java


    /**
     * Builds a new NdkOptionImpl on every read and copies only the ABI filters into it, so no
     * other NDK setting is carried over.
     */
    override val ndkConfig: NdkOptions
        get() = NdkOptionImpl(origin.getNdkConfig().abiFilters)


    override val applicationId: String
        get() = origin.applicationId
}

/*
 * Wraps an Android Gradle plugin variant DSL object received as Any and exposes its NDK ABI
 * filters and application id through the compat interface, with checkClazz naming VariantDslInfo
 * as the expected origin type.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.core.VariantDslInfo
import com.bytedance.gradle.compat.NdkOptions
import com.bytedance.gradle.compat.base.AbsVariantDsl
import org.gradle.api.Project

class VariantDslImpl(project: Project, origin: Any) :
    AbsVariantDsl<VariantDslInfo>(project, origin) {

    override val checkClazz: Class<VariantDslInfo> get() = VariantDslInfo::class.java

    override val ndkConfig: NdkOptions get() {
        // Each read builds a fresh NdkOptionImpl from the filters as they are at that moment, so
        // later changes to the filters show up on the next read.
        val allFilters = origin.ndkConfig.abiFilters
        return NdkOptionImpl(allFilters)
    }

    override val applicationId: String get() {
        return origin.applicationId
    }

}

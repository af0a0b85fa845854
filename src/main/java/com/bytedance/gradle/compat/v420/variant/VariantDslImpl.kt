/*
 * Adapts VariantDslInfo. On each read, ndkConfig copies only the ABI filters into a new
 * NdkOptionImpl. applicationId gives null when its provider has no value, instead of throwing.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.core.VariantDslInfo
import com.bytedance.gradle.compat.NdkOptions
import com.bytedance.gradle.compat.base.AbsVariantDsl
import org.gradle.api.Project

class VariantDslImpl(project: Project, origin: Any) :
    AbsVariantDsl<VariantDslInfo>(project, origin) {
    override val checkClazz: Class<VariantDslInfo> get() = VariantDslInfo::class.java

    override val ndkConfig: NdkOptions
        get() = run {
            NdkOptionImpl(origin.ndkConfig.abiFilters)
        }
    override val applicationId: String?
        get() = origin.applicationId.orNull
}

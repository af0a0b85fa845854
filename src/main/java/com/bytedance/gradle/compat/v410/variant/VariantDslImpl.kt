/*
 * Exposes an AGP VariantDslInfo's NDK ABI filters and application id through compat types.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.core.VariantDslInfo
import com.bytedance.gradle.compat.NdkOptions
import com.bytedance.gradle.compat.base.AbsVariantDsl
import org.gradle.api.Project

class VariantDslImpl(project: Project, origin: Any) : AbsVariantDsl<VariantDslInfo>(project, origin) {
  override val checkClazz get() = VariantDslInfo::class.java

  override val ndkConfig: NdkOptions
    get() = NdkOptionImpl(origin.ndkConfig.abiFilters)

  /**
   * orNull gives null when the provider has no value instead of throwing.
   */
  override val applicationId: String?
    get() = origin.applicationId.orNull
}

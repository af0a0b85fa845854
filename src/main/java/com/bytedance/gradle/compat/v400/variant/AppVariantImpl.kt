/*
 * Wraps an ApplicationVariant and exposes its build type, variant data and variant scope as compat
 * objects built by AGPFactory. Each of those getters builds a new wrapper on every access, so
 * callers should not rely on identity between calls. The internal variant data is fetched through
 * getOriginVariantData, and the variant scope is taken from that same data.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.api.ApplicationVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsAppVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v400.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class AppVariantImpl(project: Project, origin: Any) : AbsAppVariant<ApplicationVariant>(project, origin) {

  override val buildType: BuildType
    get() = AGPFactory.newBuildType(project, origin.buildType)

  override val variantData: BaseVariantData
    get() = AGPFactory.newBaseVariantData(project, originVariantData)

  private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
    get() = getOriginVariantData(origin)

  override val variantScope: VariantScope
    get() = AGPFactory.newVariantScope(project, originVariantData.scope)

  override val checkClazz: Class<ApplicationVariant>
    get() = ApplicationVariant::class.java

  /**
   * Created once per instance, unlike the per-access wrappers above.
   */
  override val artifactHelper: ArtifactHelper = ArtifactHelperImpl()
}

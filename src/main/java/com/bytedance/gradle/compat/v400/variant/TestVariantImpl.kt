/*
 * Wraps a test variant typed only as BaseVariant and exposes its build type, variant data and
 * variant scope as compat objects built by AGPFactory. Every getter, the artifact helper included,
 * creates a new object per access. The internal variant data comes from getOriginVariantData, and
 * the scope is read from it.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v400.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class TestVariantImpl(project: Project, origin: Any) : AbsTestVariant<BaseVariant>(project, origin) {
  override val buildType: BuildType
    get() = AGPFactory.newBuildType(project, origin.buildType)

  override val variantData: BaseVariantData
    get() = AGPFactory.newBaseVariantData(project, originVariantData)

  private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
    get() = getOriginVariantData(origin)

  override val variantScope: VariantScope
    get() = AGPFactory.newVariantScope(project, originVariantData.scope)

  override val checkClazz: Class<BaseVariant>
    get() = BaseVariant::class.java

  /**
   * Unlike the app and library wrappers, this is a getter, so each access creates a new
   * ArtifactHelperImpl.
   */
  override val artifactHelper: ArtifactHelper
    get() = ArtifactHelperImpl()
}

/*
 * Wraps a test variant typed only as BaseVariant and hands out compat wrappers for its build type,
 * variant data and scope, each built anew by AGPFactory on every read. Both variantData and
 * variantScope come from the internal variant data that getOriginVariantData fetches on each
 * access.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v353.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class TestVariantImpl(project: Project, origin: Any) : AbsTestVariant<BaseVariant>(project, origin) {
  override val checkClazz: Class<BaseVariant>
    get() = BaseVariant::class.java

  override val buildType: BuildType
    get() {
      return AGPFactory.newBuildType(project, origin.buildType)
    }

  override val variantData: BaseVariantData
    get() {
      return AGPFactory.newBaseVariantData(project, originVariantData)
    }

  private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
    get() {
      // Not cached, so every read of variantData or variantScope looks it up again.
      return getOriginVariantData(origin)
    }

  override val variantScope: VariantScope
    get() {
      return AGPFactory.newVariantScope(project, originVariantData.scope)
    }

  /**
   * Returns a new ArtifactHelperImpl on every read, unlike the app and library wrappers, which
   * create one per instance.
   */
  override val artifactHelper: ArtifactHelper
    get() = ArtifactHelperImpl()
}

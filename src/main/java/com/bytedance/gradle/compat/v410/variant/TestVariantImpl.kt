/*
 * Adapts an AGP test variant into the compat types by handing its build type, variant data and
 * variant scope to AGPFactory along with the project. Variant data and scope are reached through
 * extension functions that read non-public AGP members by reflection.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v410.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

/**
 * Wraps an AGP TestVariant or UnitTestVariant; each getter below builds a fresh compat wrapper on every call rather
 * than caching one.
 */
class TestVariantImpl(project: Project, origin: Any) : AbsTestVariant<BaseVariant>(project, origin) {
  /**
   * Created once at construction, unlike the getters below.
   */
  override val artifactHelper: ArtifactHelper = ArtifactHelperImpl()

  override val checkClazz: Class<BaseVariant>
    get() = BaseVariant::class.java

  override val buildType: BuildType get() {
    val buildType = origin.getBuildType()
    return AGPFactory.newBuildType(project, buildType)
  }

  override val variantData: BaseVariantData get() {
    return AGPFactory.newBaseVariantData(project, originVariantData)
  }

  /**
   * Calls the non-public getVariantData through reflection on every access.
   */
  private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
    get() {
      return origin.getOriginVariantData();
    }

  override val variantScope: VariantScope get() {
    return AGPFactory.newVariantScope(project, origin.getOriginVariant())
  }
}

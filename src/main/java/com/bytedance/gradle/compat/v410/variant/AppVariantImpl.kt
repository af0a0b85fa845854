/*
 * Adapts a plugin ApplicationVariant to AbsAppVariant. Build type, variant data and variant scope
 * are each wrapped anew by AGPFactory on every read. The artifact helper, by contrast, is created
 * once per instance.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.api.ApplicationVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsAppVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v410.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class AppVariantImpl constructor(project: Project, origin: Any) : AbsAppVariant<ApplicationVariant>(project, origin) {
  override val checkClazz: Class<ApplicationVariant>
    get() = ApplicationVariant::class.java

  override val artifactHelper: ArtifactHelper = ArtifactHelperImpl()

  /**
   * A new wrapper is built on each access, so two reads do not return the same object.
   */
  override val buildType: BuildType
    get() = (AGPFactory.newBuildType(project, origin.buildType))

  override val variantData: BaseVariantData
    get() = AGPFactory.newBaseVariantData(project, originVariantData)

  /**
   * Gives the plugin's internal variant data, which `variantData` then wraps; it is looked up
   * again on every access.
   */
  private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
    get() = origin.getOriginVariantData()

  override val variantScope: VariantScope
    get() = AGPFactory.newVariantScope(project, origin.getOriginVariant())
}

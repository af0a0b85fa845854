/*
 * Ties application variant data to the compat ApplicationVariantData interface; all behaviour
 * comes from BaseVariantDataImpl.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import org.gradle.api.Project

class AppVariantDataImpl(_project: Project, data: Any) :
    BaseVariantDataImpl<ApplicationVariantData>(_project, data),
    com.bytedance.gradle.compat.ApplicationVariantData {
  /**
   * Defers to the parent, which reports BaseVariantData rather than ApplicationVariantData.
   */
  override val checkClazz: Class<ApplicationVariantData>
    get() = super.checkClazz
}

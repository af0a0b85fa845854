/*
 * Marks application variant data as the compat ApplicationVariantData type; everything else,
 * including the global scope lookup, comes from BaseVariantDataImpl.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import org.gradle.api.Project

class AppVariantDataImpl(_project: Project, data: Any) :
  BaseVariantDataImpl<ApplicationVariantData>(_project, data),
  com.bytedance.gradle.compat.ApplicationVariantData {

  override val checkClazz: Class<ApplicationVariantData>
    get() = super.checkClazz

}

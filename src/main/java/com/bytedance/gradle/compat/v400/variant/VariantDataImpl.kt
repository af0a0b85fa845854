/*
 * Picks the compat wrapper for a plugin variant-data object by its runtime type.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import com.android.build.gradle.internal.variant.LibraryVariantData
import com.bytedance.gradle.compat.BaseVariantData
import org.gradle.api.Project

fun createVariantData(project: Project, data: Any): BaseVariantData {
  // Library and application data are tested before the general BaseVariantData branch, since both
  // would match it too; any other object is rejected with IllegalArgumentException naming the
  // value.
  return when (data) {
    is LibraryVariantData -> LibVariantDataImpl(project, data)
    is ApplicationVariantData -> AppVariantDataImpl(project, data)
    is com.android.build.gradle.internal.variant.BaseVariantData -> BaseVariantDataImpl<com.android.build.gradle.internal.variant.BaseVariantData>(
      project, data
    )
    else -> throw IllegalArgumentException("type error $data")
  }
}

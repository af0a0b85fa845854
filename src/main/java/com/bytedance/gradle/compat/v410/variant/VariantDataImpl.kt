/*
 * Picks a compat variant-data wrapper from the runtime type of an AGP variant-data object.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import com.android.build.gradle.internal.variant.LibraryVariantData
import com.bytedance.gradle.compat.BaseVariantData
import org.gradle.api.Project

/**
 * The library and application branches come before the general BaseVariantData branch, which would
 * otherwise catch them; any other object throws IllegalArgumentException.
 */
fun createVariantData(project: Project, data: Any): BaseVariantData = when (data) {
  is LibraryVariantData -> LibVariantDataImpl(project, data)
  is ApplicationVariantData -> AppVariantDataImpl(project, data)
  is com.android.build.gradle.internal.variant.BaseVariantData -> BaseVariantDataImpl<com.android.build.gradle.internal.variant.BaseVariantData>(project, data)
  else -> throw IllegalArgumentException("type error $data")
}

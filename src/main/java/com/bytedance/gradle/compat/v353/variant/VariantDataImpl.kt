/*
 * Picks the compat variant data wrapper that matches the runtime type of a plugin variant data
 * object.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import com.android.build.gradle.internal.variant.LibraryVariantData
import com.bytedance.gradle.compat.BaseVariantData
import org.gradle.api.Project

fun Project.createVariantData(data: Any): BaseVariantData {
  // Order matters: the library and application types are tested before their common
  // BaseVariantData parent, or they would fall into the generic branch. Any other object raises
  // IllegalArgumentException.
  return when (data) {
    is LibraryVariantData -> {
      LibVariantDataImpl(this, data)
    }
    is ApplicationVariantData -> {
      AppVariantDataImpl(this, data)
    }
    is com.android.build.gradle.internal.variant.BaseVariantData -> {
      BaseVariantDataImpl<com.android.build.gradle.internal.variant.BaseVariantData>(this, data)
    }
    else -> {
      throw IllegalArgumentException("type error $data")
    }
  }
}

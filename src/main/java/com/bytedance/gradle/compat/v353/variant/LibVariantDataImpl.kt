/*
 * Ties library variant data to the compat LibraryVariantData interface, reporting
 * LibraryVariantData as its class instead of the parent's BaseVariantData.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.variant.LibraryVariantData
import org.gradle.api.Project

class LibVariantDataImpl(_project: Project, data: Any) :
    BaseVariantDataImpl<LibraryVariantData>(_project, data),
    com.bytedance.gradle.compat.LibraryVariantData {
  override val checkClazz: Class<LibraryVariantData>
    get() = LibraryVariantData::class.java
}

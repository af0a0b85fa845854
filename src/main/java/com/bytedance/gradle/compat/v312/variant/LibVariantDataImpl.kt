/*
 * Specialises BaseVariantDataImpl for library variants, narrowing checkClazz from BaseVariantData
 * to LibraryVariantData.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.variant.LibraryVariantData
import org.gradle.api.Project

class LibVariantDataImpl(_project: Project, data: Any) : BaseVariantDataImpl<LibraryVariantData>(_project, data), com.bytedance.gradle.compat.LibraryVariantData {
    override val checkClazz: Class<LibraryVariantData> get() = LibraryVariantData::class.java
}

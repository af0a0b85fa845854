/*
 * Wraps the shared variant data for library variants. It reports LibraryVariantData as its class
 * and adds the compat LibraryVariantData interface.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.variant.LibraryVariantData
import org.gradle.api.Project

class LibVariantDataImpl(_project: Project, data: Any) :
    BaseVariantDataImpl<LibraryVariantData>(_project, data),
    com.bytedance.gradle.compat.LibraryVariantData {
    override val checkClazz: Class<LibraryVariantData> get() {
        return LibraryVariantData::class.java
    }

}

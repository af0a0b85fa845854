/*
 * Wraps LibraryVariantData so that it meets the shared LibraryVariantData interface, inheriting
 * the global scope lookup from BaseVariantDataImpl.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.variant.LibraryVariantData
import org.gradle.api.Project

class LibVariantDataImpl(_project: Project, data: Any) : BaseVariantDataImpl<LibraryVariantData>(_project,data), com.bytedance.gradle.compat.LibraryVariantData {

    /**
     * Unlike AppVariantDataImpl, reports the library data class itself.
     */
    override val checkClazz: Class<LibraryVariantData> get() {
        return LibraryVariantData::class.java
    }

}

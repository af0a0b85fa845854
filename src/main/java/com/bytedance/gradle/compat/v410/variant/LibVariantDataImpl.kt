/*
 * Wraps the plugin's LibraryVariantData. Unlike AppVariantDataImpl, it names its own class in
 * checkClazz instead of reusing the BaseVariantData one.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.variant.LibraryVariantData
import org.gradle.api.Project

class LibVariantDataImpl constructor(_project: Project, data: Any) :
    BaseVariantDataImpl<LibraryVariantData>(_project, data), com.bytedance.gradle.compat.LibraryVariantData {
    override val checkClazz: Class<LibraryVariantData>
        get() = LibraryVariantData::class.java

}

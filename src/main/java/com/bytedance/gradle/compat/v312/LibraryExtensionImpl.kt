/*
 * Wraps the AGP LibraryExtension and exposes its library, test and unit test variants as compat
 * variants. Each getter maps the variants that exist at the time of the call into newly built
 * wrappers, so the lists reflect only what AGP has created so far.
 */
package com.bytedance.gradle.compat.v312

import com.android.build.gradle.LibraryExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.base.AbsLibraryExtension
import com.bytedance.gradle.compat.v312.variant.LibVariantImpl
import com.bytedance.gradle.compat.v312.variant.TestVariantImpl
import org.gradle.api.Project

class LibraryExtensionImpl(project: Project, origin: Any) :
    AbsLibraryExtension<LibraryExtension>(project, origin)  {
    override val checkClazz: Class<LibraryExtension> get() {
        return LibraryExtension::class.java
    }

    override val variants: List<BaseVariant>
        get() = origin.libraryVariants.map { LibVariantImpl(project, it) }

    override val testVariants: List<BaseVariant>
        get() = origin.testVariants.map { TestVariantImpl(project, it) }

    override val unitTestVariants: List<BaseVariant>
        get() = origin.unitTestVariants.map { TestVariantImpl(project, it) }

}

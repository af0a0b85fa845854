/*
 * Wraps AGP's LibraryExtension for library projects, turning its library, test and unit-test
 * variant collections into lists of this package's wrappers.
 */
package com.bytedance.gradle.compat.v420

import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.base.AbsLibraryExtension
import com.bytedance.gradle.compat.v420.variant.LibVariantImpl
import com.bytedance.gradle.compat.v420.variant.TestVariantImpl
import org.gradle.api.Project
import com.android.build.gradle.LibraryExtension as LibraryExtensionV4

class LibraryExtensionImpl(project: Project, origin: Any) :
    AbsLibraryExtension<LibraryExtensionV4>(project, origin) {
    override val checkClazz: Class<LibraryExtensionV4> get() {
        return LibraryExtensionV4::class.java
    }

    /**
     * Maps the variants present at this moment; each read casts origin again and builds new
     * LibVariantImpl objects, so results are not cached.
     */
    override val variants: List<BaseVariant> get() {

        return (origin as LibraryExtensionV4).libraryVariants.map {
            LibVariantImpl(project, it)
        }
    }

    /**
     * Test variants are wrapped in TestVariantImpl, not LibVariantImpl.
     */
    override val testVariants: List<BaseVariant> get() {
        return (origin as LibraryExtensionV4).testVariants.map {
            TestVariantImpl(project, it)
        }
    }

    override val unitTestVariants: List<BaseVariant> get() {
        return (origin as LibraryExtensionV4).unitTestVariants.map {
            TestVariantImpl(project, it)
        }
    }

}

/*
 * Wraps a library module's AGP extension. It maps library, test and unit-test variants to compat
 * wrappers and rebuilds those lists on every property read.
 */
package com.bytedance.gradle.compat.v353

import com.android.build.gradle.LibraryExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.base.AbsLibraryExtension
import com.bytedance.gradle.compat.v353.variant.LibVariantImpl
import com.bytedance.gradle.compat.v353.variant.TestVariantImpl
import org.gradle.api.Project

class LibraryExtensionImpl(project: Project, origin: Any) :
    AbsLibraryExtension<LibraryExtension>(project, origin) {
    override val checkClazz: Class<LibraryExtension> get() {
        return LibraryExtension::class.java
    }

    override val variants: List<BaseVariant> get() {
        // This is a snapshot of the variants present at the time of reading. Library variants
        // created afterwards are not included.
        return (origin as LibraryExtension).libraryVariants.map { LibVariantImpl(project, it) }
    }

    override val testVariants: List<BaseVariant> get() {
        return (origin as LibraryExtension).testVariants.map { TestVariantImpl(project, it) }
    }

    override val unitTestVariants: List<BaseVariant> get() {
        // Unit-test variants reuse TestVariantImpl, so they share the wrapper type used for
        // instrumentation test variants.
        return (origin as LibraryExtension).unitTestVariants.map { TestVariantImpl(project, it) }
    }

}

/*
 * Adapts an Android Gradle plugin LibraryExtension held as origin, turning its library, test and
 * unit-test variant collections into lists of wrapper variants.
 */
package com.bytedance.gradle.compat.v360

import com.android.build.gradle.LibraryExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.base.AbsLibraryExtension
import com.bytedance.gradle.compat.v360.variant.LibVariantImpl
import com.bytedance.gradle.compat.v360.variant.TestVariantImpl

import org.gradle.api.Project

class LibraryExtensionImpl(project: Project, origin: Any) :
    AbsLibraryExtension<LibraryExtension>(project, origin) {


    override val checkClazz: Class<LibraryExtension>
        get() = LibraryExtension::class.java


    /**
     * Each read casts origin and builds a new list of new LibVariantImpl wrappers. A variant added
     * after the read is missing from that list, and wrappers from two reads are distinct objects.
     */
    override val variants: List<BaseVariant> get() =
        (origin as LibraryExtension).libraryVariants.map { LibVariantImpl(project, it) }

    override val testVariants: List<BaseVariant> get() =
        (origin as LibraryExtension).testVariants.map { TestVariantImpl(project, it) }

    override val unitTestVariants: List<BaseVariant> get() =
        (origin as LibraryExtension).unitTestVariants.map { TestVariantImpl(project, it) }


}

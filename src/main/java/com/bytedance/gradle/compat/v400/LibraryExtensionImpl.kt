/*
 * Adapts an Android LibraryExtension to the compat library extension by wrapping each library,
 * test and unit test variant with the current project. Every getter maps the live collection again
 * on each read, so the returned lists are fresh snapshots.
 */
package com.bytedance.gradle.compat.v400

import com.android.build.gradle.LibraryExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.base.AbsLibraryExtension
import com.bytedance.gradle.compat.v400.variant.LibVariantImpl
import com.bytedance.gradle.compat.v400.variant.TestVariantImpl

import org.gradle.api.Project

class LibraryExtensionImpl(project: Project, origin: Any) : AbsLibraryExtension<LibraryExtension>(project, origin) {
    override val checkClazz: Class<LibraryExtension>
        get() = LibraryExtension::class.java
    /**
     * Library variants use LibVariantImpl, while both kinds of test variant below use
     * TestVariantImpl.
     */
    override val variants: List<BaseVariant>
        get() = origin.libraryVariants.map { LibVariantImpl(project, it) }
    override val testVariants: List<BaseVariant>
        get() = origin.testVariants.map { TestVariantImpl(project, it) }
    override val unitTestVariants: List<BaseVariant>
        get() = origin.unitTestVariants.map { TestVariantImpl(project, it) }


}

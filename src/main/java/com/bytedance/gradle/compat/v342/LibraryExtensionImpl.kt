/*
 * Wraps the AGP library extension, turning its library, test and unit test variant collections
 * into compat variants.
 */
package com.bytedance.gradle.compat.v342

import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.base.AbsLibraryExtension
import com.bytedance.gradle.compat.v342.variant.LibVariantImpl
import com.bytedance.gradle.compat.v342.variant.TestVariantImpl
import org.gradle.api.Project

internal class LibraryExtensionImpl(project: Project, origin: Any) : AbsLibraryExtension<com.android.build.gradle.LibraryExtension>(project, origin) {
    override val checkClazz: Class<com.android.build.gradle.LibraryExtension> get() {
        return com.android.build.gradle.LibraryExtension::class.java
    }

    /**
     * Each read maps the variants present at that moment into new LibVariantImpl wrappers;
     * variants added afterwards appear only on a later read.
     */
    override val variants: List<BaseVariant> get() {
        return origin.libraryVariants.map {
            LibVariantImpl(this.project, it)
        }
    }

    /**
     * Test and unit test variants both use TestVariantImpl, as in the app extension.
     */
    override val testVariants: List<BaseVariant> get() {
        return origin.testVariants.map {
            TestVariantImpl(this.project, it)
        }
    }

    override val unitTestVariants: List<BaseVariant> get() {
        return origin.unitTestVariants.map {
            TestVariantImpl(this.project, it)
        }
    }
}

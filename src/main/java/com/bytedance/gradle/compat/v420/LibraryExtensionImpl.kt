package com.bytedance.gradle.compat.v420

import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.base.AbsLibraryExtension
import com.bytedance.gradle.compat.v420.variant.AppVariantImpl
import com.bytedance.gradle.compat.v420.variant.LibVariantImpl
import com.bytedance.gradle.compat.v420.variant.TestVariantImpl
import org.gradle.api.Project
import com.android.build.gradle.LibraryExtension as LibraryExtensionV4

class LibraryExtensionImpl(project: Project, origin: Any) :
    AbsLibraryExtension<LibraryExtensionV4>(project, origin) {
    override fun getCheckClazz(): Class<LibraryExtensionV4> {
        return LibraryExtensionV4::class.java
    }

    /**
     * Snapshot of library variants at call time. It is empty if read before variants exist.
     */
    override fun getVariants(): List<BaseVariant> {

        return (origin as LibraryExtensionV4).libraryVariants.map {
            LibVariantImpl(project, it)
        }
    }

    override fun getTestVariants(): List<BaseVariant> {
        return (origin as LibraryExtensionV4).testVariants.map {
            TestVariantImpl(project, it)
        }
    }

    /**
     * Unit-test variants are wrapped as AppVariantImpl, matching the app extension.
     */
    override fun getUnitTestVariants(): List<BaseVariant> {
        return (origin as LibraryExtensionV4).unitTestVariants.map {
            AppVariantImpl(project, it)
        }
    }

}

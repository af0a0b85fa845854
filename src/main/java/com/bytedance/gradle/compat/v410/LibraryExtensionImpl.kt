/*
 * Adapts the Android Gradle plugin's LibraryExtension. Each getter casts origin, then maps library
 * variants to LibVariantImpl and both kinds of test variant to TestVariantImpl. Each read builds a
 * new list holding the variants present at that moment.
 */
package com.bytedance.gradle.compat.v410

import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.base.AbsLibraryExtension
import com.bytedance.gradle.compat.v410.variant.LibVariantImpl
import com.bytedance.gradle.compat.v410.variant.TestVariantImpl
import org.gradle.api.Project

class LibraryExtensionImpl(project: Project, origin: Any) : AbsLibraryExtension<com.android.build.gradle.LibraryExtension>(project, origin) {
    /**
     * Names the same type that the getters below cast origin to.
     */
    override val checkClazz: Class<com.android.build.gradle.LibraryExtension> get() {
        return com.android.build.gradle.LibraryExtension::class.java
    }

    override val variants: List<BaseVariant> get() {
        return (origin as com.android.build.gradle.LibraryExtension).libraryVariants.map({
            LibVariantImpl(project, it)
        })
    }

    override val testVariants: List<BaseVariant> get() {
        return (origin as com.android.build.gradle.LibraryExtension).testVariants.map({
            TestVariantImpl(project, it)
        })
    }

    override val unitTestVariants: List<BaseVariant> get() {
        return (origin as com.android.build.gradle.LibraryExtension).unitTestVariants.map({
            TestVariantImpl(project, it)
        })
    }
}

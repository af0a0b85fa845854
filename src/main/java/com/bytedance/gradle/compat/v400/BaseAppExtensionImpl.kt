/*
 * Adapts an Android Gradle AppExtension to the compat layer's app extension contract by wrapping
 * its variants, splits and AAPT options in compat wrappers that also hold the current project.
 * Each property getter builds new wrappers from the live collections of origin every time it is
 * read, so nothing is cached here and each read reflects the variants present at that moment.
 */
package com.bytedance.gradle.compat.v400

import com.android.build.api.transform.Transform
import com.android.build.gradle.AppExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.advance.AaptOptions
import com.bytedance.gradle.compat.base.AbsAppExtension
import com.bytedance.gradle.compat.v400.variant.AaptOptionsImpl
import com.bytedance.gradle.compat.v400.variant.AppVariantImpl
import com.bytedance.gradle.compat.v400.variant.SplitsImpl
import com.bytedance.gradle.compat.v400.variant.TestVariantImpl

import org.gradle.api.Project

@Suppress("UnstableApiUsage")
abstract class BaseAppExtensionImpl<T : AppExtension>(project: Project, origin: Any) : AbsAppExtension<T>(project, origin) {
    /**
     * Registers block through the collection's all, which in Gradle runs for variants already
     * present and again for any added later, unlike the variants list.
     */
    override fun allAppVariant(block: (BaseVariant) -> Unit) {
        origin.applicationVariants.all {
            block(AppVariantImpl(project, it))
        }
    }

    /**
     * The mapped list is a snapshot taken at read time, so variants created after the read are not
     * in it.
     */
    override val variants: List<BaseVariant>
        get() = origin.applicationVariants.map { AppVariantImpl(project, it) }

    /**
     * Forwards the transform and the spread dependencies unchanged, adding no checks of its own.
     */
    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        origin.registerTransform(transform, *dependencies)
    }

    override val testVariants: List<BaseVariant>
        get() = origin.testVariants.map { TestVariantImpl(project, it) }

    /**
     * Unit test variants get the same TestVariantImpl wrapper as test variants.
     */
    override val unitTestVariants: List<BaseVariant>
        get() = origin.unitTestVariants.map { TestVariantImpl(project, it) }
    /**
     * A new SplitsImpl is built on each read, so two reads do not return the same object.
     */
    override val splits: Splits
        get() = SplitsImpl(origin.splits)
    override val aaptOptions: AaptOptions
        get() = AaptOptionsImpl(origin.aaptOptions)
}

/*
 * Shared base for extensions backed by AGP's AppExtension. It translates AGP variants, splits and
 * AAPT options into compat wrappers, building new wrappers on every read.
 */
package com.bytedance.gradle.compat.v353

import com.android.build.api.transform.Transform
import com.android.build.gradle.AppExtension
import com.android.build.gradle.api.UnitTestVariant
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.advance.AaptOptions
import com.bytedance.gradle.compat.base.AbsAppExtension
import com.bytedance.gradle.compat.v353.variant.AaptOptionsImpl
import com.bytedance.gradle.compat.v353.variant.AppVariantImpl
import com.bytedance.gradle.compat.v353.variant.SplitsImpl
import com.bytedance.gradle.compat.v353.variant.TestVariantImpl
import org.gradle.api.DomainObjectSet
import org.gradle.api.Project

abstract class BaseAppExtensionImpl<T : AppExtension> :
    AbsAppExtension<T> {

    constructor(project: Project, origin: Any) : super(project, origin) {}

    /**
     * Gradle's all runs the block for variants already present and for any created later. This
     * differs from variants, which is only a snapshot taken when it is read.
     */
    override fun allAppVariant(block: (BaseVariant) -> Unit) {
        (origin as AppExtension).applicationVariants.all { block(AppVariantImpl(project, it)) }
    }

    override val variants: List<BaseVariant> get() {
        // Each read creates new AppVariantImpl objects, so wrapper identity is not stable between
        // calls.
        return (origin as AppExtension).applicationVariants.map { AppVariantImpl(project, it) }
    }

    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        (origin as AppExtension).registerTransform(transform, *dependencies)
    }

    override val testVariants: List<BaseVariant> get() {
        return (origin as AppExtension).testVariants.map { TestVariantImpl(project, it) }
    }

    override val unitTestVariants: List<BaseVariant> get() {
        // Unit-test variants are wrapped by the same TestVariantImpl used for instrumentation test
        // variants.
        val unitTestVariants: DomainObjectSet<UnitTestVariant> =
            (origin as AppExtension).unitTestVariants
        return unitTestVariants
            .map { TestVariantImpl(project, it) }
    }

    override val splits: Splits get() {
        return SplitsImpl((origin as AppExtension).splits)
    }

    override val aaptOptions: AaptOptions get() {
        return AaptOptionsImpl((origin as AppExtension).aaptOptions)
    }
}

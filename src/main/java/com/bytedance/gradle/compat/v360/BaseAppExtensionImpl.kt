/*
 * Adapts an Android Gradle plugin AppExtension, held as the untyped origin, to the plugin-neutral
 * extension interface. It casts origin on every access and wraps each returned variant, split or
 * AAPT object in its matching wrapper. Nothing is cached, so each getter call builds fresh wrapper
 * objects over the live collections.
 */
package com.bytedance.gradle.compat.v360

import com.android.build.api.transform.Transform
import com.android.build.gradle.AppExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.advance.AaptOptions
import com.bytedance.gradle.compat.base.AbsAppExtension
import com.bytedance.gradle.compat.v360.variant.AaptOptionsImpl
import com.bytedance.gradle.compat.v360.variant.AppVariantImpl
import com.bytedance.gradle.compat.v360.variant.SplitsImpl
import com.bytedance.gradle.compat.v360.variant.TestVariantImpl

import org.gradle.api.Project

abstract class BaseAppExtensionImpl<T : AppExtension>(project: Project, origin: Any) :
    AbsAppExtension<T>(project, origin) {


    /**
     * Uses the Gradle collection's all, so block runs for the variants that already exist and
     * again for each variant added later, each time with a new AppVariantImpl.
     */
    override fun allAppVariant(block: (BaseVariant) -> Unit) {
        (origin as AppExtension).applicationVariants.all {
            block.invoke(AppVariantImpl(project, it))
        }
    }

    override val variants: List<BaseVariant>
        get() = (origin as AppExtension).applicationVariants.map { AppVariantImpl(project, it) }

    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        // The spread operator forwards the vararg dependencies unchanged.
        return (origin as AppExtension).registerTransform(transform, *dependencies)
    }

    override val testVariants: List<BaseVariant> get() =
        (origin as AppExtension).testVariants.map { TestVariantImpl(project, it) }

    override val unitTestVariants: List<BaseVariant> get() =
        (origin as AppExtension).unitTestVariants.map { TestVariantImpl(project, it) }

    override val splits: Splits get() {
        return SplitsImpl((origin as AppExtension).splits);
    }

    override val aaptOptions: AaptOptions get() = AaptOptionsImpl((origin as AppExtension).aaptOptions)
}

/*
 * Shared base for application-style extensions. Each member casts origin to AGP's AppExtension and
 * wraps the result in this module's variant, splits or AAPT types, so subclasses only supply
 * checkClazz. Nothing is cached, and every property read builds new wrappers over the live AGP
 * objects.
 */
package com.bytedance.gradle.compat.v330

import com.android.build.api.transform.Transform
import com.android.build.gradle.AppExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.advance.AaptOptions
import com.bytedance.gradle.compat.base.AbsAppExtension
import com.bytedance.gradle.compat.v330.variant.AaptOptionsImpl
import com.bytedance.gradle.compat.v330.variant.AppVariantImpl
import com.bytedance.gradle.compat.v330.variant.SplitsImpl
import com.bytedance.gradle.compat.v330.variant.TestVariantImpl
import org.gradle.api.Project

abstract class BaseAppExtensionImpl<T : AppExtension>(project: Project, origin: Any) : AbsAppExtension<T>(project, origin) {

    /**
     * DomainObjectCollection.all runs the block for variants that already exist and for each
     * variant AGP adds later. The variants list below is different: it is only a snapshot taken
     * when it is read.
     */
    override fun allAppVariant(block: (BaseVariant) -> Unit) {
        (origin as AppExtension).applicationVariants.all {
            block(AppVariantImpl(project, it))
        }
    }

    override val variants: List<BaseVariant> get() {
        return (origin as AppExtension).applicationVariants.map {
            AppVariantImpl(project, it)
        }
    }

    /**
     * Passes the transform and its dependencies unchanged to AGP's registration.
     */
    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        (origin as AppExtension).registerTransform(transform, *dependencies)
    }

    /**
     * Instrumented and unit-test variants both get TestVariantImpl.
     */
    override val testVariants: List<BaseVariant> get() {
        return (origin as AppExtension).testVariants.map {
            TestVariantImpl(project, it)
        }
    }

    override val unitTestVariants: List<BaseVariant> get() {
        return (origin as AppExtension).unitTestVariants.map {
            TestVariantImpl(project, it)
        }
    }

    override val splits: Splits get() {
        return SplitsImpl((origin as AppExtension).splits)
    }

    override val aaptOptions: AaptOptions get() {
        return AaptOptionsImpl((origin as AppExtension).aaptOptions)
    }
}

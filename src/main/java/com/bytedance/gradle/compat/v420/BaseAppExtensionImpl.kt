/*
 * Holds the shared logic for the application and dynamic-feature extension wrappers. Every member
 * casts origin to AGP's AppExtension and wraps what it returns in this package's variant, splits
 * and AAPT option types.
 */
package com.bytedance.gradle.compat.v420

import com.android.build.api.transform.Transform
import com.android.build.gradle.api.ApplicationVariant
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.advance.AaptOptions
import com.bytedance.gradle.compat.base.AbsAppExtension
import com.bytedance.gradle.compat.v420.variant.AaptOptionsImpl
import com.bytedance.gradle.compat.v420.variant.AppVariantImpl
import com.bytedance.gradle.compat.v420.variant.SplitsImpl
import com.bytedance.gradle.compat.v420.variant.TestVariantImpl
import org.gradle.api.Action
import org.gradle.api.Project
import com.android.build.gradle.AppExtension as AppExtensionV4

//用来兼容 AppExtension  和 DynamicFeatureExtension
abstract class BaseAppExtensionImpl<T : AppExtensionV4>(project: Project, origin: Any) :
    AbsAppExtension<T>(project, origin) {
    /**
     * Uses the collection's all(), so block runs for variants that already exist and again for
     * each one added later; each call gets a new AppVariantImpl.
     */
    override fun allAppVariant(block: (BaseVariant) -> Unit) {
        (origin as AppExtensionV4).applicationVariants.all(object : Action<ApplicationVariant> {
            override fun execute(variant: ApplicationVariant) {
                block.invoke(AppVariantImpl(project, variant))
            }
        })

    }

    /**
     * Unlike allAppVariant, this is a snapshot: variants created after this read are missing from
     * the list.
     */
    override val variants: List<BaseVariant> get() {
        return (origin as AppExtensionV4).applicationVariants.map {
            AppVariantImpl(project, it)
        }
    }

    /**
     * Passes the transform and its dependencies straight to AGP, spreading the vararg so each
     * dependency stays a separate argument.
     */
    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        (origin as AppExtensionV4).registerTransform(transform, *dependencies)
    }

    override val testVariants: List<BaseVariant> get() {
        return (origin as AppExtensionV4).testVariants.map {
            TestVariantImpl(project, it)
        }
    }

    override val unitTestVariants: List<BaseVariant> get() {
        return (origin as AppExtensionV4).unitTestVariants.map {
            TestVariantImpl(project, it)
        }
    }

    /**
     * Each read builds a new wrapper around the current splits object.
     */
    override val splits: Splits get() {
        return SplitsImpl((origin as AppExtensionV4).splits)
    }

    override val aaptOptions: AaptOptions get() {
        return AaptOptionsImpl((origin as AppExtensionV4).aaptOptions)
    }

}

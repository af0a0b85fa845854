/*
 * Shared by the app and dynamic feature extension wrappers. It reads variants, test variants,
 * splits and aapt options from the typed AGP extension and wraps each one in its v342 compat
 * class. Transform registration is passed through unchanged.
 */
package com.bytedance.gradle.compat.v342

import com.android.build.api.transform.Transform
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.advance.AaptOptions
import com.bytedance.gradle.compat.base.AbsAppExtension
import com.bytedance.gradle.compat.v342.variant.AaptOptionsImpl
import com.bytedance.gradle.compat.v342.variant.AppVariantImpl
import com.bytedance.gradle.compat.v342.variant.SplitsImpl
import com.bytedance.gradle.compat.v342.variant.TestVariantImpl
import org.gradle.api.Project

internal abstract class BaseAppExtensionImpl<T : com.android.build.gradle.AppExtension>(project: Project, origin: Any) : AbsAppExtension<T>(project, origin) {
    /**
     * Uses the collection's all, so block runs for variants that already exist and again for each
     * variant AGP adds later.
     */
    override fun allAppVariant(block: (com.bytedance.gradle.compat.BaseVariant) -> Unit) {
        origin.applicationVariants.all {
            block(AppVariantImpl(this.project, it))
        }
    }

    /**
     * A snapshot: only variants present at this read are included, and each is wrapped in a new
     * AppVariantImpl.
     */
    override val variants: List<BaseVariant> get() {
        return origin.applicationVariants.map {
            AppVariantImpl(this.project, it)
        }
    }

    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        origin.registerTransform(transform, *dependencies)
    }

    /**
     * Both instrumentation and unit test variants are wrapped as TestVariantImpl.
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

    override val splits: Splits get() {
        return SplitsImpl(origin.splits)
    }

    override val aaptOptions: AaptOptions get() {
        return AaptOptionsImpl(origin.aaptOptions)
    }

}

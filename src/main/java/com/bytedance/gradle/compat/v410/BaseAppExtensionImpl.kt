/*
 * Adapts the Android Gradle plugin's AppExtension to the compat extension interface. Each member
 * casts the stored origin to AppExtension and wraps what it returns in this package's compat
 * types. Variant lists, splits and AAPT options are rebuilt on every read, so callers get new
 * wrapper objects each time rather than a cached view.
 */
package com.bytedance.gradle.compat.v410

import com.android.build.api.transform.Transform
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.advance.AaptOptions
import com.bytedance.gradle.compat.base.AbsAppExtension
import com.bytedance.gradle.compat.v410.variant.AaptOptionsImpl
import com.bytedance.gradle.compat.v410.variant.AppVariantImpl
import com.bytedance.gradle.compat.v410.variant.SplitsImpl
import com.bytedance.gradle.compat.v410.variant.TestVariantImpl
import org.gradle.api.Project

abstract class BaseAppExtensionImpl<T : com.android.build.gradle.AppExtension>(project: Project, origin: Any) : AbsAppExtension<T>(project, origin) {
    /**
     * Uses the collection's all callback, so block runs for every variant that already exists and
     * again for each variant added later. A ClassCastException is thrown if origin is not an
     * AppExtension.
     */
    override fun allAppVariant(block: (BaseVariant) -> Unit) {
        (origin as com.android.build.gradle.AppExtension).applicationVariants.all({ v ->
            block.invoke(AppVariantImpl(project, v))
        })
    }

    /**
     * This is a snapshot of the variants present now; variants added later appear only on a later
     * read.
     */
    override val variants: List<BaseVariant> get() {
        return (origin as com.android.build.gradle.AppExtension).applicationVariants.map({ v ->
            AppVariantImpl(project, v)
        })
    }

    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        (origin as com.android.build.gradle.AppExtension).registerTransform(transform, *dependencies)
    }

    override val testVariants: List<BaseVariant> get() {
        return (origin as com.android.build.gradle.AppExtension).testVariants.map {
            TestVariantImpl(project, it)
        }
    }

    override val unitTestVariants: List<BaseVariant> get() {
        return (origin as com.android.build.gradle.AppExtension).unitTestVariants.map {
            TestVariantImpl(project, it)
        }
    }

    override val splits: Splits get() {
        return SplitsImpl((origin as com.android.build.gradle.AppExtension).splits)
    }

    override val aaptOptions: AaptOptions get() {
        return AaptOptionsImpl((origin as com.android.build.gradle.AppExtension).aaptOptions)
    }
}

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
    override fun allAppVariant(block: (com.bytedance.gradle.compat.BaseVariant) -> Unit) {
        // all runs the block for variants that already exist and for every variant added later.
        origin.applicationVariants.all {
            block(AppVariantImpl(this.getProject(), it))
        }
    }

    override fun getVariants(): List<BaseVariant> {
        // Snapshot at call time; variants created afterwards are not included.
        return origin.applicationVariants.map {
            AppVariantImpl(this.getProject(), it)
        }
    }

    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        // Dependencies are spread through unchanged to AGP.
        origin.registerTransform(transform, *dependencies)
    }

    override fun getTestVariants(): List<BaseVariant> {
        return origin.testVariants.map {
            TestVariantImpl(this.getProject(), it)
        }
    }

    override fun getUnitTestVariants(): List<BaseVariant> {
        // Unit test variants are wrapped as AppVariantImpl, while testVariants use
        // TestVariantImpl.
        return origin.unitTestVariants.map {
            AppVariantImpl(this.getProject(), it)
        }
    }

    override fun getSplits(): Splits {
        return SplitsImpl(origin.splits)
    }

    override fun getAaptOptions(): AaptOptions {
        return AaptOptionsImpl(origin.aaptOptions)
    }

}

/*
 * Wraps the AGP AppExtension so callers get compat variants and options. Each getter builds fresh
 * wrappers around the live objects from origin on every access.
 */
package com.bytedance.gradle.compat.v312

import com.android.build.api.transform.Transform
import com.android.build.gradle.AppExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.Splits
import com.bytedance.gradle.compat.advance.AaptOptions
import com.bytedance.gradle.compat.base.AbsAppExtension
import com.bytedance.gradle.compat.v312.variant.AaptOptionsImpl
import com.bytedance.gradle.compat.v312.variant.AppVariantImpl
import com.bytedance.gradle.compat.v312.variant.SplitsImpl
import com.bytedance.gradle.compat.v312.variant.TestVariantImpl
import org.gradle.api.Project

class AppExtensionImpl(project: Project, origin: Any) : AbsAppExtension<AppExtension>(project, origin) {
    override val checkClazz: Class<AppExtension>
        get() = AppExtension::class.java

    /**
     * The result is a snapshot holding only the variants that exist at the time of the call.
     */
    override val variants: List<BaseVariant>
        get() = origin.applicationVariants.map { AppVariantImpl(project, it) }

    override fun allAppVariant(block: (BaseVariant) -> Unit) {
        // Gradle's all runs the block for existing variants and also for variants added later,
        // which the variants list would miss.
        origin.applicationVariants.all { block.invoke(AppVariantImpl(project, it)) }
    }

    override fun registerTransform(transform: Transform, vararg dependencies: Any) {
        // The spread operator forwards each dependency to AGP as its own vararg element.
        origin.registerTransform(transform, *dependencies)
    }

    override val testVariants: List<BaseVariant>
        get() = origin.testVariants.map { TestVariantImpl(project, it) }

    override val unitTestVariants: List<BaseVariant>
        get() = origin.unitTestVariants.map { TestVariantImpl(project, it) }

    /**
     * Each call makes a new SplitsImpl over the same origin splits object, so changes made through
     * it reach the real extension.
     */
    override val splits: Splits
        get() = SplitsImpl(origin.splits)

    override val aaptOptions: AaptOptions
        get() = AaptOptionsImpl(origin.aaptOptions)

}

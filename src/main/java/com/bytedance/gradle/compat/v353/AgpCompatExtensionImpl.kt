/*
 * Adds extension properties that turn raw AGP transform contexts and variants into the project's
 * compat types. A variant is mapped to a wrapper by its runtime type, and the wrapper needs the
 * owning Gradle project, which is recovered from the variant's internal data.
 */
package com.bytedance.gradle.compat.v353

import com.android.build.api.transform.Context
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.android.build.gradle.internal.pipeline.TransformTask
import com.bytedance.gradle.compat.base.AbsAgpCompatExtension
import com.bytedance.gradle.compat.v353.variant.AppVariantImpl
import com.bytedance.gradle.compat.v353.variant.LibVariantImpl
import com.bytedance.gradle.compat.v353.variant.getOriginVariantData
import org.gradle.api.Project

class AgpCompatExtensionImpl : AbsAgpCompatExtension() {
    /**
     * Unchecked cast: a Context that is not a TransformTask fails with ClassCastException.
     */
    override val Context.task: TransformTask
        get() = (this as TransformTask)

    val BaseVariant.project: Project
        get() = getOriginVariantData(this).scope.globalScope.project

    override val BaseVariant.compatVariant: com.bytedance.gradle.compat.BaseVariant
        get() {
            // ApplicationVariant becomes AppVariantImpl and LibraryVariant becomes LibVariantImpl.
            // Any other variant type throws, so callers must filter first.
            return when (this) {
                is ApplicationVariant -> AppVariantImpl(this.project, this)
                is LibraryVariant -> LibVariantImpl(this.project, this)
                else -> {
                    throw IllegalStateException("can't support type ${this::class.java.name}")
                }
            }
        }
}

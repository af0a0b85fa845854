/*
 * Lets the compat layer reach AGP 3.1-era objects from transform contexts and public variants. A
 * transform Context is cast to the TransformTask behind it. A public BaseVariant is wrapped in the
 * app or library compat variant that fits its type, using a Project read from the variant's
 * internal data.
 */
package com.bytedance.gradle.compat.v312

import com.android.build.api.transform.Context
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.android.build.gradle.internal.pipeline.TransformTask
import com.bytedance.gradle.compat.base.AbsAgpCompatExtension
import com.bytedance.gradle.compat.v312.variant.AppVariantImpl
import com.bytedance.gradle.compat.v312.variant.LibVariantImpl
import com.bytedance.gradle.compat.v312.variant.getOriginVariantData
import org.gradle.api.Project
import org.gradle.api.Task

class AgpCompatExtensionImpl : AbsAgpCompatExtension() {
    /**
     * The cast throws ClassCastException when the Context is not a TransformTask.
     */
    override val Context.task: Task
        get() = (this as TransformTask)

    /**
     * The Project is reached through the variant's origin data, then its scope, then the global
     * scope.
     */
    val BaseVariant.project: Project
        get() = getOriginVariantData(this).scope.globalScope.project

    override val BaseVariant.compatVariant: com.bytedance.gradle.compat.BaseVariant
        get() {
            // Each access builds a new wrapper, and any variant that is neither an application nor
            // a library variant, such as a test variant, throws here.
            return when (this) {
                is ApplicationVariant -> {
                    val variant : AppVariantImpl = AppVariantImpl(project, this)
                    return variant
                }
                is LibraryVariant -> {
                    val variant : LibVariantImpl = LibVariantImpl(project, this)
                    return variant
                }
                else -> throw IllegalStateException("can't support type ${this.javaClass.name}")
            }
        }
}

/*
 * Adds extension properties for transform contexts and public variants. Context.task walks
 * reflective outer-instance fields to reach the TransformTask. BaseVariant.compatVariant picks an
 * app or library wrapper based on the variant's runtime type, and gets the project through the
 * variant data's global scope.
 */
package com.bytedance.gradle.compat.v410

import com.android.build.api.transform.Context
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.android.build.gradle.internal.pipeline.TransformTask
import com.bytedance.gradle.compat.base.AbsAgpCompatExtension
import com.bytedance.gradle.compat.util.reflectDeclaredField
import com.bytedance.gradle.compat.v410.variant.AppVariantImpl
import com.bytedance.gradle.compat.v410.variant.LibVariantImpl
import com.bytedance.gradle.compat.v410.variant.getOriginVariantData
import org.gradle.api.Project

class AgpCompatExtensionImpl : AbsAgpCompatExtension() {

    // The transform context is an inner instance; follow its outer references up to the owning task
    override val Context.task: TransformTask
        get() {
            // The first hop reads the declared field this$1 from the context, and the second reads
            // this$0 from that object, which must be the TransformTask.
            val variantInjection = this.reflectDeclaredField<Any>("this\$1")
            return variantInjection.reflectDeclaredField<TransformTask>("this\$0")
        }

    val BaseVariant.project: Project
        get() {
            // The project is reached through the internal variant data, because the public variant
            // does not expose it here.
            return this.getOriginVariantData().globalScope.project
        }

    override val BaseVariant.compatVariant: com.bytedance.gradle.compat.BaseVariant
        get() {
            // Only application and library variants are wrapped, and any other variant type ends
            // in an IllegalStateException that names its class.
            return when (this) {
                is ApplicationVariant -> AppVariantImpl(this.project, this)
                is LibraryVariant -> LibVariantImpl(this.project, this)
                else -> throw IllegalStateException("can't support type ${this.javaClass.name}")
            }
        }

}

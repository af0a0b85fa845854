/*
 * Supplies Kotlin extension properties that map raw Android plugin objects back to their context.
 * A transform Context maps to its owning TransformTask. A public variant maps to its project and
 * to the matching compat wrapper.
 */
package com.bytedance.gradle.compat.v400

import com.android.build.api.transform.Context
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.android.build.gradle.internal.pipeline.TransformTask
import com.bytedance.gradle.compat.base.AbsAgpCompatExtension
import com.bytedance.gradle.compat.util.reflectDeclaredField
import com.bytedance.gradle.compat.v400.variant.AppVariantImpl
import com.bytedance.gradle.compat.v400.variant.LibVariantImpl
import com.bytedance.gradle.compat.v400.variant.getOriginVariantData
import org.gradle.api.Project

class AgpCompatExtensionImpl : AbsAgpCompatExtension() {
    // The transform context is an inner class of the owning TransformTask, reached via the synthetic outer references
    override val Context.task: TransformTask
        get() = reflectDeclaredField<Any>("this$1").reflectDeclaredField<TransformTask>("this$0")

    /**
     * Finds the project by going through the reflectively fetched internal variant data, then its
     * scope, then its global scope.
     */
    val BaseVariant.project: Project
        get() = getOriginVariantData(this).scope.globalScope.project

    /**
     * Only application and library variants are wrapped. Any other variant type throws
     * IllegalStateException naming its class.
     */
    override val BaseVariant.compatVariant: com.bytedance.gradle.compat.BaseVariant
        get() = when (this) {
            is ApplicationVariant -> AppVariantImpl(this.project, this)
            is LibraryVariant -> LibVariantImpl(this.project, this)
            else -> throw IllegalStateException("can't support type ${javaClass.name}")
        }

}

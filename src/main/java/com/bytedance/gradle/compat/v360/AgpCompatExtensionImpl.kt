/*
 * Lets callers turn plugin variants and transform contexts into compat objects. compatVariant
 * picks the wrapper by runtime type, application or library, using the project reached through the
 * variant's internal data, and throws IllegalStateException for any other variant type.
 * Context.task returns the TransformTask found by reading two enclosing-instance fields through
 * reflection, this$1 and then this$0.
 */
package com.bytedance.gradle.compat.v360

import com.android.build.api.transform.Context
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.android.build.gradle.internal.pipeline.TransformTask
import com.bytedance.gradle.compat.base.AbsAgpCompatExtension
import com.bytedance.gradle.compat.util.reflectDeclaredField
import com.bytedance.gradle.compat.v360.variant.AppVariantImpl
import com.bytedance.gradle.compat.v360.variant.LibVariantImpl
import com.bytedance.gradle.compat.v360.variant.getOriginVariantData
import org.gradle.api.Project

class AgpCompatExtensionImpl : AbsAgpCompatExtension() {
    override val BaseVariant.compatVariant: com.bytedance.gradle.compat.BaseVariant
        get() {
            return when (this) {
                is ApplicationVariant -> AppVariantImpl(this.project, this)
                is LibraryVariant -> LibVariantImpl(this.project, this)
                else -> throw IllegalStateException("can't support type ${this.javaClass.name}")
            }
        }

    override val Context.task: TransformTask
        get() {
            return this.reflectDeclaredField<Any>("this\$1").reflectDeclaredField("this\$0")
        }

    val BaseVariant.project: Project
            get() {
                return getOriginVariantData(this).scope.globalScope.project
            }
}

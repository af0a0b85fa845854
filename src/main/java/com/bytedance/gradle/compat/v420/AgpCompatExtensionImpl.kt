/*
 * Adds extension properties that lead from AGP's transform Context and variant objects to the
 * objects this layer wraps. They give the TransformTask that owns a Context, found by reflection,
 * and a compat variant built from a public variant plus the project reached through its variant
 * data.
 */
package com.bytedance.gradle.compat.v420

import com.android.build.api.transform.Context
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.android.build.gradle.internal.pipeline.TransformTask
import com.bytedance.gradle.compat.base.AbsAgpCompatExtension
import com.bytedance.gradle.compat.util.reflectDeclaredField
import com.bytedance.gradle.compat.v420.variant.AppVariantImpl
import com.bytedance.gradle.compat.v420.variant.LibVariantImpl
import com.bytedance.gradle.compat.v420.variant.getOriginVariantData
import org.gradle.api.Project
import com.bytedance.gradle.compat.BaseVariant as BaseVariantCompat

class AgpCompatExtensionImpl : AbsAgpCompatExtension() {
    override val Context.task: TransformTask
        get() {
            //跟着源码走,找到对应传出来的对象
            return this.reflectDeclaredField<Any>("this\$1").reflectDeclaredField<Any>("this\$0") as TransformTask
        }

    val BaseVariant.project: Project
        get() = getOriginVariantData(this).globalScope.project

    override val BaseVariant.compatVariant: BaseVariantCompat
        get() = when (this) {
            is ApplicationVariant -> {
                AppVariantImpl(
                    this.project,
                    this
                )
            }
            is LibraryVariant -> {
                LibVariantImpl(
                    this.project,
                    this
                )
            }
            else -> {
                // Only application and library variants are wrapped; any other variant type ends
                // here.
                throw IllegalStateException("can't support type ${this::class.java.name}")
            }
        }
}

/*
 * Converts raw AGP transform contexts and variants into the compat types for 3.4.x. It finds each
 * variant's project through that variant's internal data.
 */
package com.bytedance.gradle.compat.v342

import com.android.build.api.transform.Context
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.android.build.gradle.internal.pipeline.TransformTask
import com.bytedance.gradle.compat.base.AbsAgpCompatExtension
import com.bytedance.gradle.compat.v342.variant.AppVariantImpl
import com.bytedance.gradle.compat.v342.variant.LibVariantImpl
import com.bytedance.gradle.compat.v342.variant.getOriginVariantData
import org.gradle.api.Project
import org.gradle.api.Task

internal class AgpCompatExtensionImpl : AbsAgpCompatExtension() {


    /**
     * Assumes every transform Context is the TransformTask running it; any other Context fails
     * with ClassCastException.
     */
    override val Context.task: Task
        get() = this as TransformTask

    val BaseVariant.project: Project
        get() = getOriginVariantData(this).scope.globalScope.project

    /**
     * Application variants become AppVariantImpl and library variants become LibVariantImpl. Any
     * other variant type throws IllegalStateException naming its class.
     */
    override val BaseVariant.compatVariant: com.bytedance.gradle.compat.BaseVariant
        get() = when (this) {
            is ApplicationVariant -> {
                AppVariantImpl(project, this)
            }
            is LibraryVariant -> {
                LibVariantImpl(project, this)
            }
            else ->
                error("can't support type ${this.javaClass.name}")
        }

}

/*
 * Supplies the extension properties declared by AbsAgpCompatExtension for this AGP line. A
 * transform Context is turned back into its Gradle task, and an AGP variant is wrapped according
 * to its concrete type, together with the project it belongs to.
 */
package com.bytedance.gradle.compat.v330

import com.android.build.api.transform.Context
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.android.build.gradle.internal.pipeline.TransformTask
import com.bytedance.gradle.compat.base.AbsAgpCompatExtension
import com.bytedance.gradle.compat.v330.variant.AppVariantImpl
import com.bytedance.gradle.compat.v330.variant.LibVariantImpl
import com.bytedance.gradle.compat.v330.variant.originVariantData
import org.gradle.api.Project
import org.gradle.api.Task

internal class AgpCompatExtensionImpl : AbsAgpCompatExtension() {

    /**
     * Casts the context directly, so a Context that is not a TransformTask fails with
     * ClassCastException.
     */
    override val Context.task: Task
        get() = this as TransformTask

    /**
     * Only application and library variants are wrapped, and any other BaseVariant type throws
     * IllegalStateException naming its class.
     */
    override val BaseVariant.compatVariant: com.bytedance.gradle.compat.BaseVariant
        get() = when (this) {
            is ApplicationVariant -> AppVariantImpl(
                project,
                this
            )
            is LibraryVariant -> LibVariantImpl(
                project,
                this
            )
            else -> throw IllegalStateException("can't support type ${javaClass.name}")
        }

    /**
     * Walks from the variant's internal data, through its scope and then its global scope, to the
     * owning Gradle project.
     */
    val BaseVariant.project: Project
        get() = this.originVariantData.scope
            .globalScope
            .project

}

/*
 * Chooses the compat variant-data wrapper from the runtime class of an internal AGP variant data
 * object.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import com.android.build.gradle.internal.variant.LibraryVariantData
import com.bytedance.gradle.compat.BaseVariantData

import org.gradle.api.Project

internal fun createVariantData(project: Project, data: Any): BaseVariantData {
    // Library and application data are tested before the generic BaseVariantData branch, so they
    // get their own wrappers; any other object throws IllegalArgumentException naming it.
    return when (data) {
        is LibraryVariantData -> LibVariantDataImpl(project, data)
        is ApplicationVariantData -> AppVariantDataImpl(project, data)
        is com.android.build.gradle.internal.variant.BaseVariantData -> BaseVariantDataImpl<com.android.build.gradle.internal.variant.BaseVariantData>(project, data)
        else -> throw IllegalArgumentException("type error $data")
    }
}

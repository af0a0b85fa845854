/*
 * Picks a variant-data wrapper by the runtime type of data. A when takes the first branch that
 * matches, so a value that passes a specific check gets that wrapper rather than the general one.
 * Any other type throws IllegalArgumentException.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import com.android.build.gradle.internal.variant.LibraryVariantData
import com.bytedance.gradle.compat.BaseVariantData
import org.gradle.api.Project

fun createVariantData(project: Project, data: Any): BaseVariantData = when (data) {
    is LibraryVariantData -> {
        LibVariantDataImpl(project, data)
    }
    is ApplicationVariantData -> {
        AppVariantDataImpl(project, data)
    }
    is com.android.build.gradle.internal.variant.BaseVariantData -> {
        BaseVariantDataImpl<com.android.build.gradle.internal.variant.BaseVariantData>(project, data)
    }
    else -> throw IllegalArgumentException("type error $data")
}

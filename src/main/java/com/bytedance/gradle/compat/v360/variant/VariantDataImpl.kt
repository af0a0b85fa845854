/*
 * Picks the compat wrapper class for raw variant data by its runtime type.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import com.android.build.gradle.internal.variant.LibraryVariantData
import com.bytedance.gradle.compat.BaseVariantData
import org.gradle.api.Project

/**
 * Any value that is not some BaseVariantData throws IllegalArgumentException with the value in its
 * message.
 */
fun createVariantData(project: Project, data: Any): BaseVariantData = when {
    // The library and application checks must come first: both types are subtypes of
    // BaseVariantData and would otherwise get the plain wrapper.
    data is LibraryVariantData -> {
        LibVariantDataImpl(project, data)
    }
    data is ApplicationVariantData -> {
        AppVariantDataImpl(project, data)
    }
    data is com.android.build.gradle.internal.variant.BaseVariantData -> {
        BaseVariantDataImpl<com.android.build.gradle.internal.variant.BaseVariantData>(project, data)
    }
    else -> throw IllegalArgumentException("type error $data")
}

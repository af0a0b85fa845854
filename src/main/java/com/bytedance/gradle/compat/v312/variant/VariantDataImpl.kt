/*
 * Picks the compat wrapper for a plugin variant-data object by its runtime type.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import com.android.build.gradle.internal.variant.LibraryVariantData
import com.bytedance.gradle.compat.BaseVariantData

import org.gradle.api.Project

fun createVariantData(project: Project, data: Any): BaseVariantData {
    return when (data) {
        is LibraryVariantData -> {
            LibVariantDataImpl(project, data)
        }
        is ApplicationVariantData -> {
            AppVariantDataImpl(project, data)
        }
        is com.android.build.gradle.internal.variant.BaseVariantData -> {
            BaseVariantDataImpl<com.android.build.gradle.internal.variant.BaseVariantData>(project, data)
        }
        else -> {
            throw IllegalArgumentException("type error $data")
        }
    }
}

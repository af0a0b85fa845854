/*
 * Wraps an internal Android Gradle plugin variant-data object in the matching compat
 * BaseVariantData implementation, choosing the wrapper by the object's runtime type.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import com.android.build.gradle.internal.variant.LibraryVariantData
import com.bytedance.gradle.compat.BaseVariantData
import org.gradle.api.Project

fun createVariantData(project: Project, data: Any): BaseVariantData {
    // Library and application data are tested before the general BaseVariantData branch, so they
    // get their specific wrappers before the generic match can apply. Any other object is rejected
    // with its value in the message.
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

/*
 * Reaches a public variant's internal data by reflectively invoking getVariantData and casting the
 * result to BaseVariantData.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.util.reflectInvoke

fun getOriginVariantData(originVariant: BaseVariant) =
    originVariant.reflectInvoke("getVariantData") as BaseVariantData

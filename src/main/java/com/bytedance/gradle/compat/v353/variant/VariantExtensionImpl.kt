/*
 * Gets a BaseVariant's internal BaseVariantData by calling its getVariantData method through
 * reflection, and returns the result typed as BaseVariantData.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.util.reflectInvoke

fun getOriginVariantData(originVariant: BaseVariant): BaseVariantData {
    return originVariant.reflectInvoke("getVariantData")
}

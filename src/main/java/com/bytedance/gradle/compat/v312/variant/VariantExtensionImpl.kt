/*
 * Reaches a variant's internal BaseVariantData by calling getVariantData through reflection and
 * casting the result, so a result of another type fails the cast.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.util.reflectInvoke

fun getOriginVariantData(originVariant: BaseVariant): BaseVariantData {
    return originVariant.reflectInvoke("getVariantData") as BaseVariantData
}

/*
 * Gets the internal BaseVariantData behind a public BaseVariant by calling getVariantData
 * reflectively and casting the result, which throws ClassCastException if it is another type.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.util.reflectInvoke

fun getOriginVariantData(originVariant: BaseVariant): BaseVariantData {
    val getVariantData = originVariant.reflectInvoke<Any>("getVariantData")
    return getVariantData as BaseVariantData
}

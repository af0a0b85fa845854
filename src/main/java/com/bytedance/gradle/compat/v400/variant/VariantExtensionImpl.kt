/*
 * Gets the internal variant data behind a public BaseVariant.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.util.reflectInvoke

fun getOriginVariantData(originVariant: BaseVariant): BaseVariantData {
    // The method is looked up by its name, getVariantData, and called reflectively, and the result
    // is cast to BaseVariantData, so a result of any other type fails here.
    return originVariant.reflectInvoke("getVariantData") as BaseVariantData
}

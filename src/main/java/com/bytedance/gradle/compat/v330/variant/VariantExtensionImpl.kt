/*
 * Exposes a BaseVariant's internal variant data by calling its getVariantData method through
 * reflection on each access.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.util.reflectInvoke

internal val BaseVariant.originVariantData: BaseVariantData
    get() = reflectInvoke<BaseVariantData>("getVariantData")

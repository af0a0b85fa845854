package com.bytedance.gradle.compat.v420.variant

import com.android.build.api.component.impl.ComponentImpl
import com.android.build.api.variant.impl.VariantImpl
import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.util.reflectInvoke

/**
 * Reads the component field by reflection and casts it. A value that is not a VariantImpl throws
 * ClassCastException.
 */
internal fun getOriginVariant(origin: BaseVariant): VariantImpl {
    return Reflect.on(origin).field("component", ComponentImpl::class.java).get() as VariantImpl
}

/**
 * Calls getVariantData by name through reflection.
 */
fun getOriginVariantData(originVariant: BaseVariant): com.android.build.gradle.internal.variant.BaseVariantData {
    return originVariant.reflectInvoke("getVariantData")
}

package com.bytedance.gradle.compat.v420.variant

import com.android.build.api.component.impl.ComponentImpl
import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.util.reflectInvoke

/**
 * Reads the component field by reflection: a VariantImpl, or a test component's ComponentImpl.
 */
internal fun getOriginVariant(origin: BaseVariant): ComponentImpl {
    return Reflect.on(origin).field("component", ComponentImpl::class.java).get()
}

/**
 * Calls getVariantData by name through reflection.
 */
fun getOriginVariantData(originVariant: BaseVariant): com.android.build.gradle.internal.variant.BaseVariantData {
    return originVariant.reflectInvoke("getVariantData")
}

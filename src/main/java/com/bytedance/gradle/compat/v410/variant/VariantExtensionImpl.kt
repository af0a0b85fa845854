package com.bytedance.gradle.compat.v410.variant

import com.android.build.api.component.impl.ComponentPropertiesImpl
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.util.reflectInvoke

// Reads the AGP variant's non-public componentProperties field.
internal fun BaseVariant.getOriginVariant(): ComponentPropertiesImpl {
  // The field is looked up by name; test components hold a ComponentPropertiesImpl that is no
  // VariantPropertiesImpl.
  return Reflect.on(this).field("componentProperties", ComponentPropertiesImpl::class.java).get()
}

/**
 * Calls getVariantData by name; the cast throws if the result is not the internal BaseVariantData.
 */
fun BaseVariant.getOriginVariantData() = reflectInvoke<BaseVariantData>("getVariantData")

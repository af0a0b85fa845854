/*
 * Wraps the plugin's Splits DSL object. The density and abi properties each build a fresh option
 * wrapper around the matching sub-object on every read, while the two filter collections come
 * straight from the plugin.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.dsl.Splits
import com.bytedance.gradle.compat.AbiSplitOptions
import com.bytedance.gradle.compat.DensitySplitOptions
import com.bytedance.gradle.compat.internal.AbsSplits

class SplitsImpl(data: Any) : AbsSplits<Splits>(data) {
  override val checkClazz: Class<Splits>
    get() = Splits::class.java

  override val density: DensitySplitOptions
    get() {
      // A new wrapper is built on each call, so two reads give different objects; the state stays
      // in the plugin's object.
      return DensitySplitOptionsImpl(origin.density)
    }

  override val abi: AbiSplitOptions
    get() {
      return AbiSplitOptionsImpl(origin.abi)
    }

  override val abiFilters: Collection<String>
    get() = origin.abiFilters

  override val densityFilters: Collection<String>
    get() = origin.densityFilters
}

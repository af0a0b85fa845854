package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) : AbsSplitOptions<T>(data) {
  /**
   * Cast once at construction. It throws ClassCastException if the wrapped object is not an AGP
   * SplitOptions.
   */
  private val raw = origin as SplitOptions

  override fun isEnabled(): Boolean {
    return raw.isEnable
  }

  override fun getApplicableFilters(): Set<String> {
    val filters = raw.applicableFilters
    return filters
  }
}

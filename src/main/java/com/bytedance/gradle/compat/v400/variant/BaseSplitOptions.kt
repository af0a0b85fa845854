package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) : AbsSplitOptions<T>(data) {
  /**
   * Cast when the wrapper is built, so data that is not a SplitOptions throws ClassCastException
   * at construction.
   */
  private val raw: SplitOptions = origin as SplitOptions

  override fun isEnabled(): Boolean {
    return raw.isEnable()
  }

  override fun getApplicableFilters(): Set<String> {
    return raw.applicableFilters
  }

}

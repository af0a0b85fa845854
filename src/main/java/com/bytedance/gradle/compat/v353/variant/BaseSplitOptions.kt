/*
 * Shared base for split option wrappers that reads the enable flag and the applicable filters from
 * the wrapped object viewed as the plugin's SplitOptions.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) : AbsSplitOptions<T>(data) {
  /**
   * Cast once at construction, so an object that is not a SplitOptions throws ClassCastException
   * here.
   */
  private val raw = origin as SplitOptions

  override val isEnabled: Boolean get() {
    return raw.isEnable
  }

  override val applicableFilters: Set<String> get() {
    val filters = raw.applicableFilters
    return filters
  }
}

/*
 * Forwards the enabled flag and applicable filters of any plugin SplitOptions subclass.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) : AbsSplitOptions<T>(data) {
  /**
   * Cast once at construction; an origin that is not a SplitOptions throws ClassCastException
   * here.
   */
  private val raw: SplitOptions = origin as SplitOptions

  override val isEnabled: Boolean get() {
    return raw.isEnable()
  }

  override val applicableFilters: Set<String> get() {
    return raw.applicableFilters
  }

}

/*
 * Adapts the plugin's DensitySplitOptions to the compat interface, adding the strict flag and
 * compatible screens to what BaseSplitOptions forwards; both are read from origin on each access.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data),
  com.bytedance.gradle.compat.DensitySplitOptions {

  override val checkClazz: Class<DensitySplitOptions>
    get() = DensitySplitOptions::class.java

  override val strict: Boolean get() {
    return origin.isStrict()
  }

  override val compatibleScreens: Set<String> get() {
    return origin.compatibleScreens
  }
}

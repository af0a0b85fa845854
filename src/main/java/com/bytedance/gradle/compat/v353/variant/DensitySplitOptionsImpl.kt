/*
 * Wraps density split options for the compat interface, adding the strict flag and the set of
 * compatible screens to the enable and filter reads inherited from BaseSplitOptions.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data),
    com.bytedance.gradle.compat.DensitySplitOptions {
  override val checkClazz: Class<DensitySplitOptions>
    get() = DensitySplitOptions::class.java

  override val strict: Boolean
    get() = origin.isStrict

  override val compatibleScreens: Set<String>
    get() = origin.compatibleScreens
}

/*
 * Wraps the plugin's ABI split options for the compat AbiSplitOptions interface, taking the enable
 * and filter reads from BaseSplitOptions and adding the universal APK flag.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.dsl.AbiSplitOptions

class AbiSplitOptionsImpl(data: Any) : BaseSplitOptions<AbiSplitOptions>(data),
    com.bytedance.gradle.compat.AbiSplitOptions {
  override val checkClazz: Class<AbiSplitOptions>
    get() = AbiSplitOptions::class.java

  override fun isUniversalApk(): Boolean {
    return origin.isUniversalApk
  }
}

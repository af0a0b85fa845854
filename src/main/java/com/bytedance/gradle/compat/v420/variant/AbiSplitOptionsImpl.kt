/*
 * Wraps AGP's AbiSplitOptions, adding the universal-APK flag to the enabled state and filters that
 * BaseSplitOptions provides.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.dsl.AbiSplitOptions

class AbiSplitOptionsImpl(data: Any) : BaseSplitOptions<AbiSplitOptions>(data), com.bytedance.gradle.compat.AbiSplitOptions {
    override fun isUniversalApk(): Boolean {
        return origin.isUniversalApk
    }

    override val checkClazz: Class<AbiSplitOptions> get() {
        return AbiSplitOptions::class.java
    }
}

/*
 * Wraps an ABI split options object. The enable flag and filters come from BaseSplitOptions, and
 * only the universal APK flag is read here.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.dsl.AbiSplitOptions

class AbiSplitOptionsImpl(data: Any) : BaseSplitOptions<AbiSplitOptions>(data),
    com.bytedance.gradle.compat.AbiSplitOptions {
    override val checkClazz: Class<AbiSplitOptions> get() {
        return AbiSplitOptions::class.java
    }

    override fun isUniversalApk(): Boolean {
        return origin.isUniversalApk
    }
}

/*
 * Exposes the ABI split DSL options through the shared AbiSplitOptions interface. It adds the
 * universal-APK flag to the enable flag and filters that BaseSplitOptions already reads.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.dsl.AbiSplitOptions

class AbiSplitOptionsImpl(data: Any) : BaseSplitOptions<AbiSplitOptions>(data),
    com.bytedance.gradle.compat.AbiSplitOptions {
    override val checkClazz: Class<AbiSplitOptions> get() {
        return AbiSplitOptions::class.java
    }

    override fun isUniversalApk(): Boolean = origin.isUniversalApk
}

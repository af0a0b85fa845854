/*
 * Wraps the plugin's ABI split options, adding the universal-APK flag to the enable flag and
 * filters inherited from BaseSplitOptions.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.dsl.AbiSplitOptions

class AbiSplitOptionsImpl(data: Any) : BaseSplitOptions<AbiSplitOptions>(data), com.bytedance.gradle.compat.AbiSplitOptions {
    override val checkClazz: Class<AbiSplitOptions> get() = AbiSplitOptions::class.java

    override fun isUniversalApk(): Boolean {
        return origin.isUniversalApk
    }
}

/*
 * Adds the ABI-specific universal-APK flag on top of BaseSplitOptions for the plugin's
 * AbiSplitOptions DSL object.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.dsl.AbiSplitOptions

class AbiSplitOptionsImpl(data: Any) :
    BaseSplitOptions<AbiSplitOptions>(data), com.bytedance.gradle.compat.AbiSplitOptions {
    override val checkClazz: Class<AbiSplitOptions>
        get() = AbiSplitOptions::class.java

    override fun isUniversalApk(): Boolean = origin.isUniversalApk

}

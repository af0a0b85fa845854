/*
 * Adds density-split settings, namely the strict flag and the compatible screen list, on top of
 * BaseSplitOptions for the plugin's DensitySplitOptions DSL object.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

class DensitySplitOptionsImpl(data: Any) :
    BaseSplitOptions<DensitySplitOptions>(data), com.bytedance.gradle.compat.DensitySplitOptions {
    override val checkClazz: Class<DensitySplitOptions>
        get() = DensitySplitOptions::class.java

    override val strict: Boolean
        get() = origin.isStrict

    override val compatibleScreens: Set<String>
        get() = origin.compatibleScreens

}

/*
 * Wraps the plugin's density split options, adding the strict flag and the compatible-screens set
 * to the enable flag and filters from BaseSplitOptions.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data), com.bytedance.gradle.compat.DensitySplitOptions {
    override val checkClazz: Class<DensitySplitOptions> get() = DensitySplitOptions::class.java

    override val strict: Boolean get() {
        return origin.isStrict
    }

    override val compatibleScreens: Set<String> get() {
        return origin.compatibleScreens
    }
}

/*
 * Wraps AGP's DensitySplitOptions, adding compatible screens and the strict flag to the enabled
 * state and filters from BaseSplitOptions.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data), com.bytedance.gradle.compat.DensitySplitOptions {
    override val compatibleScreens: Set<String> get() {
        return origin.compatibleScreens
    }

    override val strict: Boolean get() {
        return origin.isStrict
    }

    override val checkClazz: Class<DensitySplitOptions> get() {
        return DensitySplitOptions::class.java
    }
}

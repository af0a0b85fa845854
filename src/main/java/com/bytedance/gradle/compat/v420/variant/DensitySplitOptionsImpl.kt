package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

/**
 * Adds the compatible screens and the strict flag on top of the shared split options.
 */
class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data), com.bytedance.gradle.compat.DensitySplitOptions {
    override fun getCompatibleScreens(): Set<String> {
        return origin.compatibleScreens
    }

    override fun getStrict(): Boolean {
        return origin.isStrict
    }

    override fun getCheckClazz(): Class<DensitySplitOptions> {
        return DensitySplitOptions::class.java
    }
}

package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

/**
 * Adds strict mode and compatible screens to the shared enable and filter accessors.
 */
class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data),
    com.bytedance.gradle.compat.DensitySplitOptions {
    override fun getCheckClazz(): Class<DensitySplitOptions> {
        return DensitySplitOptions::class.java
    }

    override fun getStrict(): Boolean {
        return origin.isStrict
    }

    override fun getCompatibleScreens(): Set<String> {
        return origin.compatibleScreens
    }

}

package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

/**
 * The strict flag and compatible screens come from the wrapped DSL object; enable and filters come
 * from BaseSplitOptions.
 */
class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data), com.bytedance.gradle.compat.DensitySplitOptions {
    override fun getCheckClazz(): Class<DensitySplitOptions> = DensitySplitOptions::class.java

    override fun getStrict(): Boolean {
        return origin.isStrict
    }

    override fun getCompatibleScreens(): Set<String> {
        return origin.compatibleScreens
    }
}

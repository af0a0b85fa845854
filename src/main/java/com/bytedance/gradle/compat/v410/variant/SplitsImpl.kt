/*
 * Wraps the plugin's Splits DSL object. The ABI and density split options come back as new
 * wrappers, and their filter collections are returned directly.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.dsl.Splits
import com.bytedance.gradle.compat.AbiSplitOptions
import com.bytedance.gradle.compat.DensitySplitOptions
import com.bytedance.gradle.compat.internal.AbsSplits

class SplitsImpl(data: Any) : AbsSplits<Splits>(data) {
    override val checkClazz: Class<Splits>
        get() = Splits::class.java

    /**
     * Each read builds a new wrapper around the same underlying density options, so two reads give
     * distinct wrappers over one object.
     */
    override val density: DensitySplitOptions
        get() = DensitySplitOptionsImpl(origin.density)

    override val abi: AbiSplitOptions
        get() = AbiSplitOptionsImpl(origin.abi)

    override val abiFilters: Collection<String>
        get() = origin.abiFilters

    override val densityFilters: Collection<String>
        get() = origin.densityFilters
}

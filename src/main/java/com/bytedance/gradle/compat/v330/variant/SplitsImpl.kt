/*
 * Wraps the Android DSL Splits object. Density and ABI options come back as new compat wrappers,
 * while the ABI and density filter collections are passed through as Splits returns them.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.internal.dsl.Splits
import com.bytedance.gradle.compat.AbiSplitOptions
import com.bytedance.gradle.compat.DensitySplitOptions
import com.bytedance.gradle.compat.internal.AbsSplits

class SplitsImpl(
    data: Any
) : AbsSplits<Splits>(data) {
    override val checkClazz: Class<Splits>
        get() = Splits::class.java

    /**
     * A new wrapper is built on each read, so two reads never return the same instance.
     */
    override val density: DensitySplitOptions
        get() {
            val origin1 = origin.density
            return DensitySplitOptionsImpl(origin1)
        }

    override val abi: AbiSplitOptions
        get() {
            val origin1 = origin.abi
            return AbiSplitOptionsImpl(origin1)
        }

    override val abiFilters: Collection<String>
        get() = (origin as Splits).abiFilters
    override val densityFilters: Collection<String>
        get() = (origin as Splits).densityFilters
}

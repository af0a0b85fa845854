/*
 * Adapts the Splits DSL block. It wraps the density and ABI sub-blocks in this package's option
 * classes and passes the filter collections straight through from the wrapped object.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.dsl.Splits
import com.bytedance.gradle.compat.AbiSplitOptions
import com.bytedance.gradle.compat.DensitySplitOptions
import com.bytedance.gradle.compat.internal.AbsSplits

class SplitsImpl(data: Any) : AbsSplits<Splits>(data) {
    override val checkClazz: Class<Splits> get() {
        return Splits::class.java
    }

    /**
     * A new wrapper around the live sub-block is built on every read, so later DSL changes show
     * through.
     */
    override val density: DensitySplitOptions
        get() = DensitySplitOptionsImpl(origin.density)
    override val abi: AbiSplitOptions
        get() = AbiSplitOptionsImpl(origin.abi)
    /**
     * Returns the collection from the DSL object without copying it here.
     */
    override val abiFilters: Collection<String>
        get() = (origin as Splits).abiFilters
    override val densityFilters: Collection<String>
        get() = (origin as Splits).densityFilters
}

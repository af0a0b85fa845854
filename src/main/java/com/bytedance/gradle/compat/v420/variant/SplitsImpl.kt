/*
 * Adapts a Splits DSL object. The density and ABI options are wrapped in new option adapters on
 * each read. Both filter collections are returned as the origin gives them.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.dsl.Splits
import com.bytedance.gradle.compat.AbiSplitOptions
import com.bytedance.gradle.compat.DensitySplitOptions
import com.bytedance.gradle.compat.internal.AbsSplits

class SplitsImpl(data: Any) : AbsSplits<Splits>(data) {
    override val checkClazz: Class<Splits> get() = Splits::class.java

    override val density: DensitySplitOptions
        get() = DensitySplitOptionsImpl(origin.density)
    override val abi: AbiSplitOptions
        get() = AbiSplitOptionsImpl(origin.abi)
    override val abiFilters: Collection<String>
        get() = origin.abiFilters
    override val densityFilters: Collection<String>
        get() = origin.densityFilters
}

/*
 * Wraps the plugin's Splits DSL object. It hands out density and ABI option wrappers and passes
 * the filter collections straight through.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.dsl.Splits
import com.bytedance.gradle.compat.AbiSplitOptions
import com.bytedance.gradle.compat.DensitySplitOptions
import com.bytedance.gradle.compat.internal.AbsSplits

class SplitsImpl(data: Any) : AbsSplits<Splits>(data) {
    override val checkClazz: Class<Splits> get() {
        return Splits::class.java
    }

    /**
     * A new wrapper is built on each read, around whatever density options the Splits object holds
     * at that moment.
     */
    override val density: DensitySplitOptions get() {
        return DensitySplitOptionsImpl(origin.density)
    }

    override val abi: AbiSplitOptions get() {
        return AbiSplitOptionsImpl(origin.abi)
    }

    override val abiFilters: Collection<String> get() {
        return origin.abiFilters
    }

    override val densityFilters: Collection<String> get() {
        return origin.densityFilters
    }
}

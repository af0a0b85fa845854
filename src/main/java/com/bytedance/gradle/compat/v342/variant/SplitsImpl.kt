package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.dsl.Splits
import com.bytedance.gradle.compat.AbiSplitOptions
import com.bytedance.gradle.compat.DensitySplitOptions
import com.bytedance.gradle.compat.internal.AbsSplits

class SplitsImpl(data: Any) : AbsSplits<Splits>(data) {
    override fun getCheckClazz(): Class<Splits> {
        return Splits::class.java
    }

    /**
     * Each call wraps the live AGP options in a new adapter, so nothing is cached here.
     */
    override fun getDensity(): DensitySplitOptions {
        return DensitySplitOptionsImpl(origin.density)
    }

    override fun getAbi(): AbiSplitOptions {
        return AbiSplitOptionsImpl(origin.abi)
    }

    override fun getAbiFilters(): Collection<String> {
        return origin.abiFilters
    }

    override fun getDensityFilters(): Collection<String> {
        return origin.densityFilters
    }
}

package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) : AbsSplitOptions<T>(data) {

    /**
     * Cast once at construction, so an origin that is not SplitOptions fails here with
     * ClassCastException.
     */
    private val raw: SplitOptions = origin as SplitOptions

    override fun isEnabled(): Boolean {
        return raw.isEnable
    }

    override fun getApplicableFilters(): Set<String> {
        return raw.applicableFilters
    }
}

/*
 * Shared base for the split-option wrappers, reading the enable flag and applicable filters from
 * the wrapped SplitOptions.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) : AbsSplitOptions<T>(data) {
    /**
     * Cast once at construction, so a wrapped object that is not a SplitOptions throws
     * ClassCastException when the wrapper is created.
     */
    private val raw = origin as SplitOptions
    override val isEnabled: Boolean get() {
        return raw.isEnable
    }

    override val applicableFilters: Set<String> get() {
        return raw.applicableFilters
    }
}

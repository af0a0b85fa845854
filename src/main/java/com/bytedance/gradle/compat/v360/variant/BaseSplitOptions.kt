/*
 * Shared base for the split option wrappers. It reads the enable flag and the applicable filters
 * from the wrapped SplitOptions DSL object.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) : AbsSplitOptions<T>(data) {
    /**
     * The cast runs at construction, so a wrapped value that is not a SplitOptions fails when the
     * wrapper is built, not on first read.
     */
    private val raw = origin as SplitOptions

    override val isEnabled: Boolean
        get() = raw.isEnable
    override val applicableFilters: Set<String>
        get() = raw.applicableFilters
}

/*
 * Shared base for split option wrappers, reading the enabled flag and filters from AGP's
 * SplitOptions.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) : AbsSplitOptions<T>(data) {
    /**
     * Cast once at construction, so a non-SplitOptions origin throws there.
     */
    private val raw = origin as SplitOptions
    override val isEnabled:Boolean get() {
        return raw.isEnable
    }
    override val applicableFilters:Set<String> get() {
        return raw.applicableFilters
    }
}

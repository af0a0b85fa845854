/*
 * Shared base for split-option wrappers that casts the wrapped object to SplitOptions once at
 * construction. A value of another type therefore fails immediately, then enablement and filters
 * are read from it.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T>(data: Any) :
    AbsSplitOptions<T>(data) {
    private val raw: SplitOptions = origin as SplitOptions

    override val isEnabled: Boolean get() = raw.isEnable

    override val applicableFilters: Set<String> get() {
        return raw.applicableFilters
    }
}

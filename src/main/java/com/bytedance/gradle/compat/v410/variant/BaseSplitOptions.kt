/*
 * Base for the split-option wrappers that reads the enabled flag and the applicable filters from
 * the plugin's shared SplitOptions type.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.dsl.SplitOptions
import com.bytedance.gradle.compat.internal.AbsSplitOptions

abstract class BaseSplitOptions<T> constructor(data: Any) : AbsSplitOptions<T>(data) {

    /**
     * The cast runs once at construction and throws ClassCastException if `origin` is not a
     * SplitOptions.
     */
    private val raw: SplitOptions = origin as SplitOptions

    override val isEnabled: Boolean
        get() = raw.isEnable

    override val applicableFilters: Set<String>
        get() = raw.applicableFilters

}

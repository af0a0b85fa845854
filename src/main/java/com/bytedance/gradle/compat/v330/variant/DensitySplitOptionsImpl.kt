/*
 * Adds the density split's strict flag and compatible screens to the enablement and filters read
 * by BaseSplitOptions.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data),
    com.bytedance.gradle.compat.DensitySplitOptions {
    override val checkClazz: Class<DensitySplitOptions>
        get() = DensitySplitOptions::class.java
    override val strict: Boolean get() = origin.isStrict
    override val compatibleScreens: Set<String> get() = origin.compatibleScreens

}

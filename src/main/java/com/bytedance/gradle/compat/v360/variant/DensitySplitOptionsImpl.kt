/*
 * Exposes the density split DSL options through the shared DensitySplitOptions interface. It adds
 * strict mode and the compatible screens to what BaseSplitOptions provides.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.dsl.DensitySplitOptions

class DensitySplitOptionsImpl(data: Any) : BaseSplitOptions<DensitySplitOptions>(data),
    com.bytedance.gradle.compat.DensitySplitOptions {

    override val checkClazz: Class<DensitySplitOptions> get() {
        return DensitySplitOptions::class.java
    }

    override val strict: Boolean
        get() = origin.isStrict
    /**
     * Read live from the wrapped object on each access.
     */
    override val compatibleScreens: Set<String>
        get() = (origin as DensitySplitOptions).compatibleScreens

}

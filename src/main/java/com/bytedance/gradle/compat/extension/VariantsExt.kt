/*
 * Converts an AGP variant to the compat variant via the member extension on AGPExtImpl.
 */
package com.bytedance.gradle.compat.extension

import com.bytedance.gradle.compat.BaseVariant

val com.android.build.gradle.api.BaseVariant.compatVariant: BaseVariant
    get() {
        val variant = this
        return AGPExtImpl.run { variant.compatVariant }
    }

package com.bytedance.gradle.compat.v420.tasks

import com.bytedance.gradle.compat.advance.TransformConstants
import com.bytedance.gradle.compat.internal.AbsTransformApiProvider

/**
 * Relies only on the base provider's constant setup.
 */
class TransformApiProviderImpl : AbsTransformApiProvider() {

    // No extra constants for this AGP version.
    override fun TransformConstants.Builder.fillTransformConstants() {
    }
}

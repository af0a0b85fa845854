/*
 * Fills TransformConstants.Builder with the native-library content type and two IR scopes, copied
 * from the Android Gradle plugin's TransformManager.
 */
package com.bytedance.gradle.compat.v342.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.TransformConstants
import com.bytedance.gradle.compat.internal.AbsTransformApiProvider

class TransformApiProviderImpl : AbsTransformApiProvider() {

    /**
     * As an extension on the builder, these assignments set the builder's own properties.
     */
    override fun TransformConstants.Builder.fillTransformConstants() {
        CONTENT_NATIVE_LIBS = TransformManager.CONTENT_NATIVE_LIBS
        SCOPE_IR_FOR_SLICING = TransformManager.SCOPE_IR_FOR_SLICING
        SCOPE_FULL_WITH_IR_FOR_DEXING = TransformManager.SCOPE_FULL_WITH_IR_FOR_DEXING
    }

}

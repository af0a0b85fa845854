/*
 * Fills the compat TransformConstants builder with the native-libs content type and the
 * full-with-IR dexing scope, both taken from the plugin's TransformManager.
 */
package com.bytedance.gradle.compat.v353.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.TransformConstants
import com.bytedance.gradle.compat.internal.AbsTransformApiProvider

class TransformApiProviderImpl : AbsTransformApiProvider() {
    override fun TransformConstants.Builder.fillTransformConstants() {
        CONTENT_NATIVE_LIBS = TransformManager.CONTENT_NATIVE_LIBS

        SCOPE_FULL_WITH_IR_FOR_DEXING = TransformManager.SCOPE_FULL_WITH_IR_FOR_DEXING
    }
}

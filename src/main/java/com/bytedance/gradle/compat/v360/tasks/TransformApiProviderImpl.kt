/*
 * Fills the project's transform-constants builder with the plugin's native-library content type,
 * the only constant this provider sets.
 */
package com.bytedance.gradle.compat.v360.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.TransformConstants
import com.bytedance.gradle.compat.internal.AbsTransformApiProvider

class TransformApiProviderImpl: AbsTransformApiProvider(){

    override fun TransformConstants.Builder.fillTransformConstants(){
        CONTENT_NATIVE_LIBS = TransformManager.CONTENT_NATIVE_LIBS
    }
}

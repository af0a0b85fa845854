/*
 * Builds one TransformConstants for each provider instance when it is constructed. It first copies
 * the content-type and scope sets from the Android Gradle plugin's TransformManager into a
 * builder. It then gives subclasses a hook on that same builder to add values or replace copied
 * ones.
 */
package com.bytedance.gradle.compat.internal

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.TransformApiProvider
import com.bytedance.gradle.compat.advance.TransformConstants

/**
 * @TransformConstant
 */
abstract class AbsTransformApiProvider : TransformApiProvider {
    final override val constants: TransformConstants

    init {
        constants = TransformConstants(TransformConstants.Builder().apply {
            CONTENT_CLASS = TransformManager.CONTENT_CLASS
            CONTENT_JARS = TransformManager.CONTENT_JARS
            CONTENT_RESOURCES = TransformManager.CONTENT_RESOURCES
            CONTENT_DEX = TransformManager.CONTENT_DEX
            CONTENT_DEX_WITH_RESOURCES = TransformManager.CONTENT_DEX_WITH_RESOURCES
            PROJECT_ONLY = TransformManager.PROJECT_ONLY
            SCOPE_FULL_PROJECT = TransformManager.SCOPE_FULL_PROJECT
            SCOPE_FULL_WITH_FEATURES = TransformManager.SCOPE_FULL_WITH_FEATURES
            SCOPE_FEATURES = TransformManager.SCOPE_FEATURES
            SCOPE_FULL_LIBRARY_WITH_LOCAL_JARS =
                TransformManager.SCOPE_FULL_LIBRARY_WITH_LOCAL_JARS
            // Runs after the ten copies, so any value the subclass sets here wins.
            fillTransformConstants()
        })
    }

    /**
     * Called from the superclass init, before subclass property initializers run, so an
     * implementation must not read the subclass's own fields.
     */
    abstract fun TransformConstants.Builder.fillTransformConstants()
}

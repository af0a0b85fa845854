/*
 * Base for transform-manager adapters that keep the project and the wrapped object, and translate
 * StreamFilterType into the plugin's StreamFilter.
 */
package com.bytedance.gradle.compat.internal

import com.android.build.gradle.internal.pipeline.StreamFilter
import com.bytedance.gradle.compat.advance.StreamFilterType
import com.bytedance.gradle.compat.advance.TransformManager
import com.bytedance.gradle.compat.base.CompatAble
import org.gradle.api.Project

/**
 * @TransformManager
 */
abstract class AbsTransformManager<T>(val project: Project, val obj: Any)
    : CompatAble<T>(obj), TransformManager {

    /**
     * Only NATIVE_LIBS, RESOURCES and PROJECT_RESOURCES have a mapping; any other StreamFilterType
     * throws IllegalStateException through error().
     */
    protected fun ofFilter(type: StreamFilterType): StreamFilter = when (type) {
        StreamFilterType.NATIVE_LIBS -> StreamFilter.NATIVE_LIBS
        StreamFilterType.RESOURCES -> StreamFilter.RESOURCES
        StreamFilterType.PROJECT_RESOURCES -> StreamFilter.PROJECT_RESOURCES
        else -> error("unknow type ${type}")
    }
}

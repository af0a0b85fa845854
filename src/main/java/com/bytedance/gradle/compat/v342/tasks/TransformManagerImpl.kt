/*
 * Adapts TransformManager to AbsTransformManager and returns pipeline output as a FileCollection,
 * after passing the StreamFilterType through ofFilter to get the plugin's filter.
 */
package com.bytedance.gradle.compat.v342.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.StreamFilterType
import com.bytedance.gradle.compat.internal.AbsTransformManager
import org.gradle.api.Project
import org.gradle.api.file.FileCollection

class TransformManagerImpl(project: Project, data: Any) : AbsTransformManager<TransformManager>(project, data) {
    override val checkClazz get() = TransformManager::class.java

    override fun getPipelineOutputAsFileCollection(streamFilter: StreamFilterType): FileCollection {
        return origin.getPipelineOutputAsFileCollection(ofFilter(streamFilter))
    }
}

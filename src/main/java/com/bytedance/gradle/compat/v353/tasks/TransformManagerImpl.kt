/*
 * Wraps the plugin's TransformManager so that callers can get the transform pipeline's output as a
 * Gradle FileCollection.
 */
package com.bytedance.gradle.compat.v353.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.StreamFilterType
import com.bytedance.gradle.compat.internal.AbsTransformManager
import org.gradle.api.Project
import org.gradle.api.file.FileCollection

class TransformManagerImpl(project: Project, data: Any) :
    AbsTransformManager<TransformManager>(project, data) {
    override val checkClazz: Class<TransformManager>
        get() = TransformManager::class.java

    override fun getPipelineOutputAsFileCollection(streamFilter: StreamFilterType): FileCollection {
        // The public StreamFilterType is first turned into the plugin's stream filter by ofFilter,
        // and the manager then builds the FileCollection from it.
        return origin.getPipelineOutputAsFileCollection(ofFilter(streamFilter))
    }
}

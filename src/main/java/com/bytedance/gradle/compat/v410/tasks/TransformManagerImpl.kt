/*
 * Wraps the plugin's TransformManager so callers can get a transform pipeline's output as a
 * FileCollection by passing a compat StreamFilterType.
 */
package com.bytedance.gradle.compat.v410.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.StreamFilterType
import com.bytedance.gradle.compat.internal.AbsTransformManager
import org.gradle.api.Project
import org.gradle.api.file.FileCollection

class TransformManagerImpl constructor(project: Project, data: Any) : AbsTransformManager<TransformManager>(project, data) {
    override val checkClazz: Class<TransformManager>
        get() = TransformManager::class.java

    override fun getPipelineOutputAsFileCollection(streamFilter: StreamFilterType): FileCollection {
        // `ofFilter` maps the compat filter to the plugin's own stream filter, which is then used
        // for the query.
        return origin.getPipelineOutputAsFileCollection(ofFilter(streamFilter))
    }

}

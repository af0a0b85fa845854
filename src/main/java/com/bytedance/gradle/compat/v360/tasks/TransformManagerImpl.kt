/*
 * Wraps the plugin's TransformManager so that pipeline output can be fetched as a Gradle
 * FileCollection. The project's stream filter type is converted by ofFilter before the call is
 * delegated.
 */
package com.bytedance.gradle.compat.v360.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.StreamFilterType
import com.bytedance.gradle.compat.internal.AbsTransformManager
import org.gradle.api.Project
import org.gradle.api.file.FileCollection

/**
 * data is accepted as Any, and checkClazz declares TransformManager as the type it is expected to
 * have.
 */
class TransformManagerImpl(project: Project,data: Any): AbsTransformManager<TransformManager>(project,data) {

    override val checkClazz: Class<com.android.build.gradle.internal.pipeline.TransformManager> get() {
        return com.android.build.gradle.internal.pipeline.TransformManager::class.java
    }

    override fun getPipelineOutputAsFileCollection(streamFilter: StreamFilterType): FileCollection{
        return origin.getPipelineOutputAsFileCollection(ofFilter(streamFilter))
    }
}

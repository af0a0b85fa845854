/*
 * Wraps the plugin's TransformManager so that callers can ask for pipeline output as a Gradle
 * FileCollection by using a portable StreamFilterType.
 */
package com.bytedance.gradle.compat.v400.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.StreamFilterType
import com.bytedance.gradle.compat.internal.AbsTransformManager
import org.gradle.api.Project
import org.gradle.api.file.FileCollection

class TransformManagerImpl(project: Project, data: Any): AbsTransformManager<TransformManager>(project = project, obj = data) {
    override val checkClazz: Class<TransformManager> get() {
        return TransformManager::class.java
    }

    override fun getPipelineOutputAsFileCollection(streamFilter: StreamFilterType): FileCollection {
        // ofFilter converts the portable filter into the plugin's own before the call is
        // forwarded.
        return origin.getPipelineOutputAsFileCollection(ofFilter(streamFilter))
    }

}

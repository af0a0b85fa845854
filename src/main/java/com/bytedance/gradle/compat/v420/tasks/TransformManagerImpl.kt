/*
 * Wraps AGP's TransformManager so callers can fetch pipeline output as a Gradle FileCollection,
 * selecting streams with the compat StreamFilterType.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.android.build.gradle.internal.pipeline.TransformManager
import com.bytedance.gradle.compat.advance.StreamFilterType
import com.bytedance.gradle.compat.internal.AbsTransformManager
import org.gradle.api.Project
import org.gradle.api.file.FileCollection

class TransformManagerImpl(project: Project, data: Any) : AbsTransformManager<TransformManager>(project, data) {
    override val checkClazz: Class<TransformManager> get() {
        return TransformManager::class.java
    }

    override fun getPipelineOutputAsFileCollection(streamFilter: StreamFilterType): FileCollection {
        // The compat filter is first turned into AGP's own filter by the inherited ofFilter, then
        // the wrapped manager is queried.
        return origin.getPipelineOutputAsFileCollection(ofFilter(streamFilter))
    }

}

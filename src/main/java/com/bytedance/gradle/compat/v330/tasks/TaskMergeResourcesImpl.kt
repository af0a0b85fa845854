/*
 * Adapts the MergeResources task to the shared merge-resource task API, exposing its output,
 * incremental and blame-log folders. Resource source files come from calling the task's
 * computeResourceSetList method by reflection, then flattening the source files of each
 * ResourceSet into one list. The blame-log folder is read through the variant scope, which must be
 * a VariantScopeImpl.
 */
package com.bytedance.gradle.compat.v330.tasks

import com.android.build.gradle.tasks.MergeResources
import com.android.ide.common.resources.ResourceSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeResourceTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v330.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeResourcesImpl(data: Task, val scope: VariantScope) :
    AbsMergeResourceTask<MergeResources>(data) {
    override val checkClazz: Class<MergeResources>
        get() = MergeResources::class.java

    override fun getOutputDir(): File = (origin as MergeResources).outputDir

    override fun getIncrementalFolder(): File? {
        return origin.incrementalFolder
    }

    /**
     * A set whose sourceFiles is null is dropped before flattening, so sets holding two and three
     * files give a list of five.
     */
    override fun computeResourceSetList0(): List<File> = dependenciesResourcesSet<ResourceSet>()
        .mapNotNull { it.sourceFiles }
        .flatten()

    /**
     * The element type of the reflective result is chosen by the caller; computeResourceSetList0
     * asks for ResourceSet.
     */
    override fun <R> dependenciesResourcesSet(): List<R> =
        Reflect.on(origin)
            .call("computeResourceSetList")
            .get()

    /**
     * A scope of any other VariantScope type fails here with ClassCastException.
     */
    private fun getImpl(variantScope: VariantScope):VariantScopeImpl = variantScope as VariantScopeImpl
    override fun getBlameLogOutputFolder(): File {
        return getImpl(scope).origin.resourceBlameLogDir
    }

}

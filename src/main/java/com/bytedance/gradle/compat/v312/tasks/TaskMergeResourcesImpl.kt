/*
 * Adapts the Android Gradle plugin's MergeResources task to the shared AbsMergeResourceTask
 * contract. Resource sets come from a reflective call to computeResourceSetList on the wrapped
 * task, and their source files are flattened into one list. The output and incremental folders are
 * read straight from the task. The blame log folder comes from the variant scope, which must be a
 * VariantScopeImpl.
 */
package com.bytedance.gradle.compat.v312.tasks

import com.android.build.gradle.tasks.MergeResources
import com.android.ide.common.res2.ResourceSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeResourceTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v312.variant.VariantScopeImpl
import org.gradle.api.Task
import java.io.File

class TaskMergeResourcesImpl(data: Task, val scope: VariantScope) : AbsMergeResourceTask<MergeResources>(data) {
    override val checkClazz: Class<MergeResources> get() = MergeResources::class.java

    /**
     * Sets whose sourceFiles is null are dropped by mapNotNull, so an empty or all-null set list
     * gives an empty list.
     */
    override fun computeResourceSetList0(): List<File> = dependenciesResourcesSet<ResourceSet>()
        .mapNotNull { it.sourceFiles }
        .flatten()

    // computeResourceSetList is not public on this AGP version, so it is called reflectively
    override fun <R> dependenciesResourcesSet(): List<R> {
        // The result is cast unchecked to List<R>, so the element type is whatever the caller asks
        // for.
        return Reflect.on(origin).call("computeResourceSetList").get()
    }

    /**
     * Throws ClassCastException if the scope was built by another implementation.
     */
    private fun getImpl(variantScope: VariantScope) = variantScope as VariantScopeImpl

    override fun getIncrementalFolder(): File? = origin.incrementalFolder

    override fun getBlameLogOutputFolder(): File = getImpl(scope).origin.resourceBlameLogDir

    override fun getOutputDir(): File = (origin as MergeResources).outputDir
}

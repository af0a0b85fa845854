/*
 * Adapts a MergeResources task to AbsMergeResourceTask by reading its output, incremental and
 * blame-log folders and its resource sets. The sets come from calling the task's
 * computeResourceSetList method by name through Reflect, and computeResourceSetList0 flattens
 * their source files into one list.
 */
package com.bytedance.gradle.compat.v342.tasks

import com.android.build.gradle.tasks.MergeResources
import com.android.ide.common.resources.ResourceSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeResourceTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v342.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeResourcesImpl constructor(task: Task, val scope: VariantScope) : AbsMergeResourceTask<MergeResources>(task) {
    override val checkClazz: Class<MergeResources> get() = MergeResources::class.java

    override fun getOutputDir(): File {
        return (origin as MergeResources).getOutputDir()
    }

    /**
     * ResourceSet entries with null sourceFiles are dropped before flattening, and files keep the
     * order of their sets.
     */
    override fun computeResourceSetList0(): List<File> {
        return dependenciesResourcesSet<ResourceSet>().mapNotNull {
            it.sourceFiles
        }.flatten()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> dependenciesResourcesSet(): List<R> {
        val task = origin
        return Reflect.on(task).call("computeResourceSetList").get<List<R>>()
    }

    override fun getIncrementalFolder(): File? {
        return this.origin.incrementalFolder
    }

    private fun getImpl(impl: VariantScope): VariantScopeImpl {
        return impl as VariantScopeImpl
    }

    /**
     * The scope must be a VariantScopeImpl; any other VariantScope makes getImpl throw
     * ClassCastException.
     */
    override fun getBlameLogOutputFolder(): File {
        return getImpl(scope).origin.resourceBlameLogDir
    }
}

/*
 * Exposes a MergeResources task through the project's merge-resource abstraction. Output,
 * incremental and blame-log folders are read directly from the task or from the variant scope.
 * Dependency resources come from the task's resources computer, which is reached by reflection.
 */
package com.bytedance.gradle.compat.v360.tasks

import com.android.build.gradle.internal.DependencyResourcesComputer
import com.android.build.gradle.tasks.MergeResources
import com.android.ide.common.resources.ResourceSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeResourceTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v360.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeResourcesImpl(data: Task, val scope: VariantScope) : AbsMergeResourceTask<MergeResources>(data) {

    override val checkClazz: Class<MergeResources>
        get() = MergeResources::class.java

    override fun getIncrementalFolder(): File? = origin.incrementalFolder

    override fun getOutputDir(): File = origin.outputDir.asFile.get()

    override fun computeResourceSetList0(): List<File> {
        // The source files of all ResourceSets are concatenated in order, and a set whose
        // sourceFiles is null contributes nothing.
        return dependenciesResourcesSet<ResourceSet>().map { it.sourceFiles ?: emptyList() }.flatten()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> dependenciesResourcesSet(): List<R> {
        val listOfFiles = Reflect.on(task).call("getResourcesComputer").get<DependencyResourcesComputer>().compute(false)
        return listOfFiles as List<R>
    }

    override fun getBlameLogOutputFolder(): File {
        // This throws ClassCastException if scope is any VariantScope implementation other than
        // VariantScopeImpl.
        val originScope = scope as VariantScopeImpl
        return originScope.origin.resourceBlameLogDir
    }
}

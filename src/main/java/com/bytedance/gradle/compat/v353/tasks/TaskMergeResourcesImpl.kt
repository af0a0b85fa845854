/*
 * Wraps a MergeResources task for the compat API. The dependency resource sets are fetched by
 * reflection through the task's getResourcesComputer and then computed. computeResourceSetList0
 * flattens their source files into one list. The output and incremental folders come from the
 * task, and the blame log folder comes from the variant scope, which must be a VariantScopeImpl.
 */
package com.bytedance.gradle.compat.v353.tasks

import com.android.build.gradle.internal.DependencyResourcesComputer
import com.android.build.gradle.tasks.MergeResources
import com.android.ide.common.resources.ResourceSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeResourceTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v353.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeResourcesImpl(
    data: Task,
    val scope: VariantScope
) : AbsMergeResourceTask<MergeResources>(data) {

    override fun getOutputDir(): File = (origin as MergeResources).outputDir

    override val checkClazz: Class<MergeResources>
        get() = MergeResources::class.java

    override fun computeResourceSetList0(): List<File> {
        // Sets whose sourceFiles is null are skipped, and the order of sets and files is kept. For
        // example, sets holding [a, b], null and [c] give [a, b, c].
        val internalMap = dependenciesResourcesSet<ResourceSet>()
        val list = ArrayList<List<File>>()
        internalMap.forEach {
            val sourceFiles = it.sourceFiles
            if (sourceFiles != null) {
                list.add(sourceFiles)
            }
        }
        return list.flatten()
    }

    // The resources computer is not public API, so it is fetched reflectively from the task.
    @Suppress("UNCHECKED_CAST")
    override fun <R> dependenciesResourcesSet(): List<R> {
        val reflect = Reflect.on(task)
        val computer = reflect.call("getResourcesComputer").get<DependencyResourcesComputer>()
        // The unchecked cast to List<R> is only checked when elements are used, so callers must
        // ask for the element type the computer really returns, as computeResourceSetList0 does
        // with ResourceSet. Otherwise a ClassCastException is thrown later, at the point of use.
        return computer.compute(
            false
        ) as List<R>
    }

    override fun getIncrementalFolder(): File? = origin.incrementalFolder

    /**
     * The impl cast throws ClassCastException if the scope passed in is not a VariantScopeImpl.
     */
    override fun getBlameLogOutputFolder(): File = scope.impl.origin.resourceBlameLogDir

    private val VariantScope.impl: VariantScopeImpl
        get() = this as VariantScopeImpl
}

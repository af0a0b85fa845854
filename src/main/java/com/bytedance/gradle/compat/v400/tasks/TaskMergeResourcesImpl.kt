/*
 * Exposes a MergeResources task through the shared AbsMergeResourceTask interface. The output and
 * incremental folders are read straight from the task. The dependency resource sets are obtained
 * by reflectively calling the task's getResourcesComputer and then computing its list. The
 * blame-log folder comes from the variant scope, which must be a VariantScopeImpl.
 */
package com.bytedance.gradle.compat.v400.tasks

import com.android.build.gradle.internal.DependencyResourcesComputer
import com.android.build.gradle.tasks.MergeResources
import com.android.ide.common.resources.ResourceSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeResourceTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v400.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeResourcesImpl(data: Task, val scope: VariantScope) : AbsMergeResourceTask<MergeResources>(data) {

    override val checkClazz: Class<MergeResources> get() {
        return MergeResources::class.java
    }

    override fun getIncrementalFolder(): File? {
            return origin.incrementalFolder
        }

    override fun getOutputDir(): File {
            return origin.outputDir.asFile.get()
        }

    @Suppress("UNCHECKED_CAST")
    override fun computeResourceSetList0(): List<File> {
        return dependenciesResourcesSet<ResourceSet>()
            .mapNotNull { it.sourceFiles }
            .flatten()
    }

    override fun <R> dependenciesResourcesSet(): List<R> {
        // The resources computer is reached by reflection. compute(false) is then cast unchecked
        // to List<R>, so the element type is fixed only by what the caller asks for.
        val dependencyResourcesComputer = Reflect.on(task).call("getResourcesComputer").get<DependencyResourcesComputer>()
        return dependencyResourcesComputer.compute(false) as List<R>
    }

    private fun getImpl(impl: VariantScope): VariantScopeImpl {
        return impl as VariantScopeImpl
    }

    /**
     * Any VariantScope that is not a VariantScopeImpl fails here with ClassCastException.
     */
    override fun getBlameLogOutputFolder(): File = getImpl(scope).origin.resourceBlameLogDir

}

/*
 * Gives compat access to a MergeResources task's output, incremental and blame-log folders and to
 * the resource sets it merges from dependencies. The dependency sets come from the task's
 * resources computer, and their source files are flattened into a single file list.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.android.build.gradle.internal.DependencyResourcesComputer
import com.android.build.gradle.tasks.MergeResources
import com.android.ide.common.resources.ResourceSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeResourceTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.util.reflectInvoke

import java.io.File

import org.gradle.api.Task
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.Provider

class TaskMergeResourcesImpl(
        data: Task,
        val scope: VariantScope,
) : AbsMergeResourceTask<MergeResources>(data) {
    override val checkClazz: Class<MergeResources>
        get() = MergeResources::class.java

    override fun getOutputDir(): File = (origin as MergeResources).outputDir.get().asFile

    override fun getIncrementalFolder(): File? = origin.incrementalFolder

    override fun computeResourceSetList0(): List<File> {
        // Each resource set adds its source files, and sets whose sourceFiles is null are skipped
        // before everything is flattened into one list.
        return dependenciesResourcesSet<ResourceSet>().mapNotNull { it.sourceFiles }.flatten()
    }

    // The aapt env and resources computer are internal to the task, so they are read reflectively
    override fun <R> dependenciesResourcesSet(): List<R> {
        val aaptEnv: String? = Reflect.on(task).call("getAaptEnv").get<Provider<String>?>()?.orNull
        // compute receives false and the optional aapt environment, which is null when the getter
        // or its provider has no value.
        return (Reflect.on(task).call("getResourcesComputer").get<DependencyResourcesComputer>()
                .compute(false, aaptEnv) as List<R>)
    }

    override fun getBlameLogOutputFolder(): File = task.reflectInvoke<DirectoryProperty>("getBlameLogOutputFolder").asFile.get()
}

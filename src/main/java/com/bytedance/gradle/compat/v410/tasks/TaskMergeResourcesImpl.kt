/*
 * Reads the inputs and outputs of a MergeResources task. The output and incremental folders come
 * from its properties, while dependency resource sets and the blame log folder are fetched by
 * reflection. computeResourceSetList0 flattens the source files of the sets returned by
 * dependenciesResourcesSet into one list.
 */
package com.bytedance.gradle.compat.v410.tasks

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

class TaskMergeResourcesImpl(data: Task, val scope: VariantScope) : AbsMergeResourceTask<MergeResources>(data) {

  override val checkClazz: Class<MergeResources>
    get() = MergeResources::class.java

  /**
   * The cast throws ClassCastException if the wrapped task is of another type.
   */
  override fun getOutputDir(): File = (origin as MergeResources).outputDir.get().asFile

  /**
   * Nullable, so callers must handle a task that has no incremental folder.
   */
  override fun getIncrementalFolder(): File? = origin.incrementalFolder

  override fun computeResourceSetList0(): List<File> {
    val resourcesComputer = dependenciesResourcesSet<ResourceSet>()
    // Sets are concatenated in the order compute returned them, each contributing all its source
    // files with duplicates kept.
    return resourcesComputer.mapNotNull { sourceSet ->
      sourceSet.sourceFiles
    }.flatten()
  }

  // The task's resource computer and AAPT environment are not public API, so they are read reflectively.
  @Suppress("UNCHECKED_CAST")
  override fun <R> dependenciesResourcesSet(): List<R> {
    // A missing provider or an unset value both become null, and that null is passed on to
    // compute.
    val aaptEnv = Reflect.on(task).call("getAaptEnv").get<Provider<String>?>()?.orNull
    // The unchecked cast to List<R> means a mismatched R fails only when elements are read, as
    // computeResourceSetList0 reads them as ResourceSet.
    return Reflect.on(task).call("getResourcesComputer").get<DependencyResourcesComputer>()
      .compute(false, aaptEnv) as List<R>
  }

  override fun getBlameLogOutputFolder(): File = task.reflectInvoke<DirectoryProperty>("getBlameLogOutputFolder").asFile.get()


}

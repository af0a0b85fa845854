/*
 * Reads the asset source folders and output directory of a MergeSourceSetFolders task, with the
 * asset sets obtained through a reflective call.
 */
package com.bytedance.gradle.compat.v410.tasks

import com.android.build.gradle.tasks.MergeSourceSetFolders
import com.android.ide.common.resources.AssetSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeSourceSetFoldersTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v410.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeSourceSetFoldersImpl(data: Task, val scope: VariantScope) : AbsMergeSourceSetFoldersTask<MergeSourceSetFolders>(data) {

  override val checkClazz: Class<MergeSourceSetFolders>
    get() = MergeSourceSetFolders::class.java


  private val VariantScope.impl: VariantScopeImpl
    get() = this as VariantScopeImpl

  override fun assetSetList(): Collection<File> {
    // The escaped dollar builds the name computeAssetSetList$gradle, the mangled JVM name Kotlin
    // gives an internal member, so the call has to be made reflectively.
    val assetSets = Reflect.on(task).call("computeAssetSetList${'$'}gradle").get<List<AssetSet>>()
    // Each asset set's source files are appended in list order to a new list, with duplicates
    // kept.
    return ArrayList<File>().apply {
      assetSets.forEach {
        addAll(it.sourceFiles)
      }
    }
  }


  override fun getOutputDir(): File = origin.outputDir.get().asFile

}

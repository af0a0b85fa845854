/*
 * Adapts the plugin's MergeSourceSetFolders task so callers can read its asset inputs and output
 * directory. assetSetList reflectively calls computeAssetSetList on the wrapped task and joins the
 * source files of each AssetSet.
 */
package com.bytedance.gradle.compat.v312.tasks

import com.android.build.gradle.tasks.MergeSourceSetFolders
import com.android.ide.common.res2.AssetSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeSourceSetFoldersTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v312.variant.VariantScopeImpl
import org.gradle.api.Task
import java.io.File

class TaskMergeSourceSetFoldersImpl(data: Task, val scope: VariantScope) : AbsMergeSourceSetFoldersTask<MergeSourceSetFolders>(data) {
    override val checkClazz: Class<MergeSourceSetFolders> get() = MergeSourceSetFolders::class.java

    private fun getImpl(variantScope: VariantScope) = variantScope as VariantScopeImpl

    override fun assetSetList(): Collection<File> {
        val assetSets = Reflect.on(task).call("computeAssetSetList").get<List<AssetSet>>()
        val all = mutableListOf<File>()
        // Files are appended in asset-set order and duplicates are kept: sets [f1, f2] and [f3]
        // give [f1, f2, f3], and no sets give an empty list.
        for (item in assetSets) {
            all.addAll(item.sourceFiles)
        }
        return all
    }

    override fun getOutputDir(): File = origin.outputDir
}

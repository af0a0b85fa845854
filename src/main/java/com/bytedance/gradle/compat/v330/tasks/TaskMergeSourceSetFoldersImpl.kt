/*
 * Adapts MergeSourceSetFolders to the shared asset-merge API. Asset source files come from calling
 * computeAssetSetList on task by reflection and concatenating the source files of each AssetSet in
 * order. The output folder is read straight from the wrapped task.
 */
package com.bytedance.gradle.compat.v330.tasks

import com.android.build.gradle.tasks.MergeSourceSetFolders
import com.android.ide.common.resources.AssetSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeSourceSetFoldersTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v330.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeSourceSetFoldersImpl(data: Task, val scope: VariantScope) :
    AbsMergeSourceSetFoldersTask<MergeSourceSetFolders>(data) {
    override val checkClazz: Class<MergeSourceSetFolders>
        get() = MergeSourceSetFolders::class.java
    private fun getImpl(variantScope: VariantScope): VariantScopeImpl =
        variantScope as VariantScopeImpl

    /**
     * For example, two asset sets holding one and two folders yield three files.
     */
    override fun assetSetList(): Collection<File> {
        return Reflect.on(task)
            .call("computeAssetSetList")
            .get<List<AssetSet>>()
            .flatMap { set ->
                set.sourceFiles
            }
    }

    override fun getOutputDir(): File {
            return origin.outputDir
        }
}

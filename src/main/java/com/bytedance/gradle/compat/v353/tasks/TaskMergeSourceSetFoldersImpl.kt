/*
 * Wraps a MergeSourceSetFolders task for the compat API. assetSetList calls the task's internal
 * computeAssetSetList$gradle method by reflection and flattens the source files of every AssetSet
 * it returns, keeping their order. The output directory is read from the task's directory
 * provider.
 */
package com.bytedance.gradle.compat.v353.tasks

import com.android.build.gradle.tasks.MergeSourceSetFolders
import com.android.ide.common.resources.AssetSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeSourceSetFoldersTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v353.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

internal class TaskMergeSourceSetFoldersImpl(data: Task, val scope: VariantScope) :
    AbsMergeSourceSetFoldersTask<MergeSourceSetFolders>(data) {
    override val checkClazz: Class<MergeSourceSetFolders>
        get() = MergeSourceSetFolders::class.java

    private val VariantScope.impl: VariantScopeImpl
        get() = this as VariantScopeImpl

    // The asset set computation is internal to AGP, so it is invoked reflectively.
    override fun assetSetList(): Collection<File> = Reflect.on(task)
            .call("computeAssetSetList\$gradle")
            .get<List<AssetSet>>()
            .flatMap { it.sourceFiles }

    /**
     * get() throws if the task's outputDir provider has no value yet.
     */
    override fun getOutputDir(): File = origin.outputDir.get().asFile
}

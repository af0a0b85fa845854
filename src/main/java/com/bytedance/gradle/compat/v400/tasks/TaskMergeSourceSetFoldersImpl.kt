/*
 * Exposes a MergeSourceSetFolders task through the shared AbsMergeSourceSetFoldersTask interface.
 * The asset source folders are found by reflectively calling the task's asset-set computation
 * under its JVM method name. The output directory is read directly from the task.
 */
package com.bytedance.gradle.compat.v400.tasks

import com.android.build.gradle.tasks.MergeSourceSetFolders
import com.android.ide.common.resources.AssetSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeSourceSetFoldersTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v400.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeSourceSetFoldersImpl(data: Task, val scope: VariantScope) : AbsMergeSourceSetFoldersTask<MergeSourceSetFolders>(data) {

    override val checkClazz: Class<MergeSourceSetFolders> get() {
        return MergeSourceSetFolders::class.java
    }

    // this will never use , so ...
    private fun getImpl(impl: VariantScope): VariantScopeImpl {
        return impl as VariantScopeImpl
    }

    override fun assetSetList(): Collection<File> {
        // The method name must match the task's JVM name exactly, because reflection finds nothing
        // otherwise. The source files of every AssetSet are concatenated in list order.
        return Reflect.on(task).call("computeAssetSetList\$gradle").get<List<AssetSet>>()
            .flatMap { it.sourceFiles }
    }

    override fun getOutputDir(): File = origin.outputDir.get().asFile

}

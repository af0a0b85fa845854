/*
 * Adapts a MergeSourceSetFolders task to AbsMergeSourceSetFoldersTask, exposing its output
 * directory and the source files of all its asset sets.
 */
package com.bytedance.gradle.compat.v342.tasks

import com.android.build.gradle.tasks.MergeSourceSetFolders
import com.android.ide.common.resources.AssetSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeSourceSetFoldersTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v342.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Task

class TaskMergeSourceSetFoldersImpl constructor(task: Task, val scope: VariantScope) : AbsMergeSourceSetFoldersTask<MergeSourceSetFolders>(task) {
    override val checkClazz get() = MergeSourceSetFolders::class.java

    private fun getImpl(impl: VariantScope): VariantScopeImpl {
        return impl as VariantScopeImpl
    }

    override fun assetSetList(): Collection<File> {
        // computeAssetSetList is called by name through Reflect, and each AssetSet's source files
        // are joined in list order; files that appear in several sets are kept each time.
        return Reflect.on(task).call("computeAssetSetList").get<List<AssetSet>>().flatMap {
            it.sourceFiles
        }
    }

    override fun getOutputDir(): File {
        return origin.outputDir.get().asFile
    }
}

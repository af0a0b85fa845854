/*
 * Exposes a MergeSourceSetFolders task's output directory and its asset source folders through the
 * project's merge abstraction.
 */
package com.bytedance.gradle.compat.v360.tasks

import com.android.build.gradle.tasks.MergeSourceSetFolders
import com.android.ide.common.resources.AssetSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeSourceSetFoldersTask
import com.bytedance.gradle.compat.util.Reflect
import java.io.File
import org.gradle.api.Task

class TaskMergeSourceSetFoldersImpl(data: Task, val scope: VariantScope) :
    AbsMergeSourceSetFoldersTask<MergeSourceSetFolders>(data) {

    override val checkClazz: Class<MergeSourceSetFolders>
        get() = MergeSourceSetFolders::class.java

    override fun getOutputDir(): File {
        return origin.outputDir.get().asFile
    }

    override fun assetSetList(): Collection<File> {
            // Reflection must use this exact method name, including the $gradle suffix. The source
            // files of every returned AssetSet are then flattened into one collection.
            val assetSets = Reflect.on(task).call("computeAssetSetList\$gradle").get<List<AssetSet>>()
            return assetSets.map { it.sourceFiles }.flatten()
        }
}

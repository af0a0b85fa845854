/*
 * Gives compat access to a MergeSourceSetFolders task's output directory and to the source files
 * of every asset set it merges, which are read through a reflective call on the task.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.android.build.gradle.tasks.MergeSourceSetFolders
import com.android.ide.common.resources.AssetSet
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsMergeSourceSetFoldersTask
import com.bytedance.gradle.compat.util.Reflect
import com.bytedance.gradle.compat.v420.variant.VariantScopeImpl

import java.io.File

import org.gradle.api.Task

class TaskMergeSourceSetFoldersImpl(
        data: Task,
        val scope: VariantScope
) : AbsMergeSourceSetFoldersTask<MergeSourceSetFolders>(data) {

    override val checkClazz: Class<MergeSourceSetFolders>
        get() = MergeSourceSetFolders::class.java

    private val VariantScope.impl: VariantScopeImpl get() = this as VariantScopeImpl

    override fun assetSetList(): Collection<File> {
        // The $gradle_core suffix is the JVM name Kotlin gives an internal member of the
        // gradle_core module, so the reflective call has to use it.
        return Reflect.on(task)
                .call("computeAssetSetList\$gradle_core")
                .get<List<AssetSet>>()
                .flatMap { it.sourceFiles }
    }

    override fun getOutputDir(): File = origin.outputDir.get().asFile
}

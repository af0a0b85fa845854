/*
 * Reads an asset merge task's output folder and input asset sets.
 */
package com.bytedance.gradle.compat.advance

import java.io.File

interface TaskMergeSourceSetFolders {
    fun getOutputDir(): File
    fun assetSetList(): Collection<File>
}

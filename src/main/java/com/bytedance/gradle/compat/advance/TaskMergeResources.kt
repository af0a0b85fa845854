/*
 * Reads a resource merge task's nullable incremental folder, dependency resource sets, resource
 * set files, blame log folder and output folder.
 */
package com.bytedance.gradle.compat.advance

import java.io.File

interface TaskMergeResources {
    fun getIncrementalFolder(): File?

    fun <R> dependenciesResourcesSet(): List<R>

    fun computeResourceSetList0(): List<File>

    fun getBlameLogOutputFolder(): File
    fun getOutputDir(): File
}

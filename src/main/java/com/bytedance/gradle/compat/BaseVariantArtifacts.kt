package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.advance.TaskMergeAsset
import com.bytedance.gradle.compat.advance.TaskMergeResources
import com.bytedance.gradle.compat.advance.TaskMergeSourceSetFolders
import com.bytedance.gradle.compat.advance.TaskPackageApplication
import com.bytedance.gradle.compat.advance.TaskProcessResource
import java.io.File

/**
 * read only.
 * list for the variant scope
 *
 */
interface BaseVariantArtifacts {

    /**
     * File artifacts are collections because a variant may produce several outputs; iterate rather
     * than index.
     */
    val processedRes: Collection<File>

    val mergedRes: Collection<File>

    /**
     * Task-typed members return the task wrapper, not the task's output files.
     */
    val processResource: TaskProcessResource

    val mergedManifestFiles: Collection<File>

    // final manifest file
    val mergedManifests: Collection<File>

    // final manifest with @ path
    val mergedManifestFilesWithFeatures: Collection<File>

    //all r.txt, outputType is INTERNAL_ARTIFACT_TYPE, Type is SYMBOL_LIST
    val symbolList: Collection<File>

    //all r.txt, outputType is INTERNAL_ARTIFACT_TYPE, Type is SYMBOL_LIST_WITH_PACKAGE_NAME
    val symbolListWithPackageName: Collection<File>

    //all res with xml
    val resourceSetList: Collection<File>

    //all asset with xml
    val assetSetList: Collection<File>

    /**
     * Takes the stage as a JniNativeArtifact, so one method serves every native-library stage.
     */
    fun jniNativeLibs(type: JniNativeArtifact): Collection<File>?
    val packageApplication: TaskPackageApplication

    /**
     * get the merge resources task.
     */
    val mergeResources: TaskMergeResources

    /**
     * get the merge source set task.
     */
    val mergeSourceSet: TaskMergeSourceSetFolders

    val mergeAssets: TaskMergeAsset

    val allClasses: Collection<File>
    val javacClasses: Collection<File>
    val mergedAssets: Collection<File>
    /**
     * A single folder rather than a collection, unlike the other file artifacts here.
     */
    val blameLogOutputFolder: File
    val aar: Collection<File>
    val apk: Collection<File>
    val apkMapping: Collection<File>
}

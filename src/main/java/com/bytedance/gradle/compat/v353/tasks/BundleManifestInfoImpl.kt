/*
 * Finds the merged AndroidManifest.xml files of a variant. It looks up the variant's
 * process...Manifest task and searches the task's bundle manifest output directory and its regular
 * manifest output directory for that file name.
 */
package com.bytedance.gradle.compat.v353.tasks

import com.android.SdkConstants.FN_ANDROID_MANIFEST_XML
import com.android.build.gradle.tasks.ProcessApplicationManifest
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.util.FileUtils
import java.io.File
import org.gradle.api.Project

class BundleManifestInfoImpl(val project: Project, private val variant: VariantScope) : BundleManifestInfo {

    override fun bundleManifestFiles(): List<File> {
        return with(FileUtils) {
            // The task name comes from the variant with the prefix "process" and the suffix
            // "Manifest". The as? cast gives null when no such task exists or when the task is of
            // another type, and in that case the method returns an empty list.
            val task =
                project.tasks.findByName(
                    variant.computeTaskName("process", "Manifest")
                ) as? ProcessApplicationManifest
            if (task != null) {
                val bundleToManifestFile =
                    FileUtils.walkBottomUpFindFile(task.bundleManifestOutputDirectory, FN_ANDROID_MANIFEST_XML)
                val toManifestFile = FileUtils.walkBottomUpFindFile(task.manifestOutputDirectory.get().asFile,
                    FN_ANDROID_MANIFEST_XML)
                // listOfNotNull drops a search that found nothing, so the result holds zero, one
                // or two files, with the bundle manifest first.
                listOfNotNull(
                    bundleToManifestFile,
                    toManifestFile
                )
            } else {
                emptyList()
            }
        }
    }
}

/*
 * Collects a variant's AndroidManifest.xml files from the output folders of its process…Manifest
 * task, searching the bundle output directory first and the regular manifest output directory
 * second.
 */
package com.bytedance.gradle.compat.v400.tasks

import com.android.build.gradle.tasks.ProcessApplicationManifest
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.util.FileUtils
import java.io.File
import org.gradle.api.Project

class BundleManifestInfoImpl(val project: Project, private val variant: VariantScope) : BundleManifestInfo {

    override fun bundleManifestFiles(): List<File> {
        // If no task has that name, or the task is not a ProcessApplicationManifest, the result is
        // an empty list.
        val task =
            project.tasks.findByName(variant.computeTaskName("process", "Manifest")) as? ProcessApplicationManifest ?: return emptyList()

        val bundleDir = task.bundleManifestOutputDirectory.asFile.get()
        val manifestDir = task.manifestOutputDirectory.get().asFile
        // A folder with no manifest is dropped, so the list holds zero, one or two files.
        return listOfNotNull(
            FileUtils.walkBottomUpFindFile(bundleDir, "AndroidManifest.xml"),
            FileUtils.walkBottomUpFindFile(manifestDir, "AndroidManifest.xml")
        )
    }

}

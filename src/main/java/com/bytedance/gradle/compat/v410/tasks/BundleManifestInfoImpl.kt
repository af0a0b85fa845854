/*
 * Collects a variant's bundle manifest files by looking up two manifest-processing tasks by their
 * computed names and reading their configured outputs.
 */
package com.bytedance.gradle.compat.v410.tasks

import com.android.build.gradle.tasks.ProcessManifestForBundleTask
import com.android.build.gradle.tasks.ProcessMultiApkApplicationManifest
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.util.FileUtils
import java.io.File
import org.gradle.api.Project

class BundleManifestInfoImpl(val project: Project, private val variant: VariantScope) : BundleManifestInfo {

  override fun bundleManifestFiles(): List<File> {
    // getByName throws if the task is absent, and the cast throws if it has another type, so both
    // tasks must already be registered for this variant.
    val task0 = project.tasks.getByName(
            variant.computeTaskName(
                    "process", "Manifest"
            )
    ) as ProcessMultiApkApplicationManifest
    val multiApkManifestOutputFolder = task0.multiApkManifestOutputDirectory.asFile.get()
    val task = project.tasks.getByName(variant.computeTaskName("processApplicationManifest", "ForBundle")) as ProcessManifestForBundleTask
    val bundleManifest = task.bundleManifest.asFile.get()
    // The bundle manifest is always listed. listOfNotNull drops the searched AndroidManifest.xml
    // when the walk finds none, giving one or two files.
    return listOfNotNull(
            bundleManifest,
            FileUtils.walkBottomUpFindFile(multiApkManifestOutputFolder, "AndroidManifest.xml"),
    )
  }

}

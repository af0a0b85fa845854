/*
 * Collects the manifest files of an app bundle by looking up two manifest-processing tasks of the
 * variant by name and reading their output locations. The bundle manifest comes first, followed by
 * an AndroidManifest.xml found under the multi-APK output directory.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.android.build.gradle.tasks.ProcessManifestForBundleTask
import com.android.build.gradle.tasks.ProcessMultiApkApplicationManifest
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.util.FileUtils

import java.io.File

import org.gradle.api.Project
import org.gradle.api.Task

internal class BundleManifestInfoImpl(
        val project: Project,
        private val variant: VariantScope
) : BundleManifestInfo {
    override fun bundleManifestFiles(): List<File> {
        // getByName throws if no task has that name, and the cast fails if the task has another
        // type.
        val multiTask = project.tasks.getByName(variant.computeTaskName("process", "Manifest")) as ProcessMultiApkApplicationManifest
        val mergedFolder = multiTask.multiApkManifestOutputDirectory.asFile.get()
        val processTask = project
                .tasks
                .getByName(variant.computeTaskName("processApplicationManifest", "ForBundle"))
                as ProcessManifestForBundleTask
        val manifest = processTask.bundleManifest.asFile.get()
        // listOfNotNull drops the second entry when the walk returns null, which leaves a
        // one-element list.
        return listOfNotNull(manifest, FileUtils.walkBottomUpFindFile(mergedFolder, "AndroidManifest.xml"))
    }
}

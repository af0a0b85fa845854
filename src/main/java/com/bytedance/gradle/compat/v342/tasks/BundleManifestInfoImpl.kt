/*
 * Finds the AndroidManifest.xml files written by the variant's manifest-processing task.
 * BundleManifestInfoImpl looks up that task by its computed name, then searches two of its output
 * directories for the manifest.
 */
package com.bytedance.gradle.compat.v342.tasks

import com.android.SdkConstants
import com.android.build.gradle.tasks.ProcessApplicationManifest
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.util.FileUtils
import java.io.File
import org.gradle.api.Project

class BundleManifestInfoImpl(val project: Project, private val variant: VariantScope) : BundleManifestInfo {

    override fun bundleManifestFiles(): List<File> {
        // If no task has this name, or it is not a ProcessApplicationManifest, the as? cast gives
        // null and an empty list is returned. Each directory is searched bottom-up, and
        // listOfNotNull drops null results, so the list holds zero, one or two files, with the
        // bundle manifest first.
        return (project.tasks.findByName(variant.computeTaskName("process", "Manifest")) as? ProcessApplicationManifest)?.let { t ->
            listOfNotNull(
                    FileUtils.walkBottomUpFindFile(t.bundleManifestOutputDirectory, SdkConstants.FN_ANDROID_MANIFEST_XML),
                    FileUtils.walkBottomUpFindFile(t.manifestOutputDirectory.get().asFile, SdkConstants.FN_ANDROID_MANIFEST_XML))
        } ?: emptyList()
    }

}

/*
 * Finds the AndroidManifest.xml files written by the variant's process…Manifest task, which is
 * looked up by its computed name. A missing task, or one that is not a ProcessApplicationManifest,
 * gives an empty list.
 */
package com.bytedance.gradle.compat.v360.tasks

import com.android.build.gradle.tasks.ProcessApplicationManifest
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.util.FileUtils
import java.io.File
import org.gradle.api.Project

class BundleManifestInfoImpl (val project: Project, private val variant: VariantScope): BundleManifestInfo{

    override fun bundleManifestFiles(): List<File> {
        val origin = project.tasks.findByName(variant.computeTaskName("process", "Manifest"))
        return if(origin is ProcessApplicationManifest){
            val findFile = FileUtils.walkBottomUpFindFile(origin.bundleManifestOutputDirectory.asFile.get(), "AndroidManifest.xml")
            val findFile2 = FileUtils.walkBottomUpFindFile(origin.manifestOutputDirectory.get().asFile, "AndroidManifest.xml")
            // Each output directory is searched separately, and a search that finds nothing is
            // dropped. The result holds zero, one or two files, bundle manifest first.
            listOfNotNull(findFile, findFile2)
        }else{
            emptyList()
        }
    }

}

package com.bytedance.gradle.compat

import java.io.File

/**
 * the manifest info compat interface
 *
 */
interface BundleManifestInfo {

    /**
     * manifest information for bundle maven file
     */
    fun bundleManifestFiles(): List<File>
}

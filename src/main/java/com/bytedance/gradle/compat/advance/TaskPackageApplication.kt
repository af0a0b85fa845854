/*
 * Reads a packaging task's dex and JNI folders, its signing data and signing file, and its output
 * folder. getSigningConfigData may throw IOException or return null.
 */
package com.bytedance.gradle.compat.advance

import java.io.File
import java.io.IOException
import org.gradle.api.file.FileCollection

interface TaskPackageApplication {
    fun getDexFolders(): FileCollection
    fun getJniFolders(): FileCollection

    @Throws(IOException::class)
    fun getSigningConfigData(): SigningConfigData?
    fun getSigningConfigFile(): File?
    fun getOutputDirectory(): File
}

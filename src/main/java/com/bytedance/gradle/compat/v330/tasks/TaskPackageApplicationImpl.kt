/*
 * Adapts PackageApplication to the shared packaging API, reading the output directory, jni and dex
 * folders and signing configuration from the wrapped task. Signing data is found by walking the
 * single signing-config file and everything beneath it for signing-config.json. That file is
 * parsed with Gson into SigningConfigDataModel and converted to SigningConfigData.
 */
package com.bytedance.gradle.compat.v330.tasks

import com.android.build.gradle.tasks.PackageApplication
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.internal.SigningConfigDataModel
import com.bytedance.gradle.compat.internal.convert2Data
import com.bytedance.gradle.compat.tasks.AbsPackageApplication
import com.bytedance.gradle.compat.util.loadGson
import java.io.File
import java.io.IOException
import org.gradle.api.Task
import org.gradle.api.file.FileCollection

class TaskPackageApplicationImpl(data: Task, val scope: VariantScope) :
    AbsPackageApplication<PackageApplication>(data) {
    override val checkClazz: Class<PackageApplication>
        get() = PackageApplication::class.java

    override fun getOutputDirectory(): File = origin.outputDirectory

    /**
     * Gradle's singleFile throws IllegalStateException unless the collection holds exactly one
     * file.
     */
    override fun getSigningConfigFile(): File? = origin.signingConfig.singleFile

    override fun getJniFolders(): FileCollection = origin.jniFolders

    override fun getDexFolders(): FileCollection = origin.dexFolders

    @Throws(IOException::class)
    override fun getSigningConfigData(): SigningConfigData? {
            // walkBottomUp visits children before their directory, and the start file itself is
            // matched when it has this name; the result is null when nothing matches or parsing
            // yields null.
            return getSigningConfigFile()?.walkBottomUp()?.firstOrNull { it.name == "signing-config.json" }
                ?.let {
                    it.loadGson(SigningConfigDataModel::class.java)?.convert2Data()
                }
        }
}

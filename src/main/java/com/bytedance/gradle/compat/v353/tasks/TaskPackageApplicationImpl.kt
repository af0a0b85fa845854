/*
 * Wraps a PackageApplication task for the compat API. It exposes the task's jni folders, dex
 * folders and output directory. It also reads the signing configuration by finding a
 * signing-config.json file under the task's signing config location and converting its parsed Gson
 * model into SigningConfigData.
 */
package com.bytedance.gradle.compat.v353.tasks

import com.android.build.gradle.tasks.PackageApplication
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.internal.SigningConfigDataModel
import com.bytedance.gradle.compat.internal.convert2Data
import com.bytedance.gradle.compat.tasks.AbsPackageApplication
import com.bytedance.gradle.compat.util.loadGson
import java.io.File
import java.io.IOException
import kotlin.io.walkBottomUp
import org.gradle.api.Task
import org.gradle.api.file.FileCollection

internal class TaskPackageApplicationImpl(data: Task, val scope: VariantScope) :
    AbsPackageApplication<PackageApplication>(data) {

    override val checkClazz: Class<PackageApplication>
        get() = PackageApplication::class.java

    /**
     * singleFile throws IllegalStateException when the collection holds no file or more than one
     * file.
     */
    override fun getSigningConfigFile(): File? {
            return origin.signingConfig.singleFile
        }

    @Throws(IOException::class)
    override fun getSigningConfigData(): SigningConfigData? {
        // The location is walked bottom-up, so a single file or a whole directory tree is
        // searched, and the first file named signing-config.json is used. If no such file exists,
        // the result is null; reading the file may throw IOException.
        return getSigningConfigFile()
            ?.walkBottomUp()
            ?.find { it.name == "signing-config.json" }
            ?.let { it.loadGson(SigningConfigDataModel::class.java) }
            ?.convert2Data()
    }

    override fun getJniFolders(): FileCollection {
        return origin.jniFolders
    }

    override fun getDexFolders(): FileCollection {
        return origin.dexFolders
    }

    override fun getOutputDirectory(): File {
            return origin.outputDirectory
        }
}

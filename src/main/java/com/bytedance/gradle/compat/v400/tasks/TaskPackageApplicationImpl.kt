/*
 * Exposes a PackageApplication task through the shared AbsPackageApplication interface. It copies
 * the task's signing configuration into a SigningConfigDataImpl and returns the signing config
 * file, the JNI and dex folders, and the output directory as they are stored on the task.
 */
package com.bytedance.gradle.compat.v400.tasks

import com.android.build.gradle.tasks.PackageApplication
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.internal.SigningConfigDataImpl
import com.bytedance.gradle.compat.tasks.AbsPackageApplication
import java.io.File
import org.gradle.api.Task
import org.gradle.api.file.FileCollection

class TaskPackageApplicationImpl(data: Task, val scope: VariantScope) : AbsPackageApplication<PackageApplication>(data) {

    override val checkClazz: Class<PackageApplication> get() {
        return PackageApplication::class.java
    }

    /**
     * If the task has no signing config data, the result is null. A config whose name is null
     * throws NullPointerException at the `!!`. Every other field is copied as is, nulls included.
     */
    override fun getSigningConfigData(): SigningConfigData? = origin.signingConfig.signingConfigData?.let {
            SigningConfigDataImpl(
                name = it.name!!,
                storeType = it.storeType,
                storeFile = it.storeFile,
                storePassword = it.storePassword,
                keyAlias = it.keyAlias,
                keyPassword = it.keyPassword,
                v1SigningEnabled = it.v1SigningEnabled,
                v2SigningEnabled = it.v2SigningEnabled,
                v1SigningConfigured = it.v1SigningConfigured,
                v2SigningConfigured = it.v2SigningConfigured
            )
        }

    /**
     * When the collection exists, singleFile throws unless it holds exactly one file. A null
     * collection gives null.
     */
    override fun getSigningConfigFile(): File? = origin.signingConfig.signingConfigFileCollection?.singleFile

    override fun getJniFolders(): FileCollection = origin.jniFolders

    override fun getDexFolders(): FileCollection = origin.dexFolders

    override fun getOutputDirectory(): File = origin.outputDirectory.asFile.get()

}

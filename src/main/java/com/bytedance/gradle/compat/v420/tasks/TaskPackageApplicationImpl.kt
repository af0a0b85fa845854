/*
 * Adapts an AGP PackageApplication task to the compat AbsPackageApplication API by reading dex and
 * JNI folders, signing settings and the output directory straight from the wrapped task on every
 * call.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.android.build.gradle.tasks.PackageApplication
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.internal.SigningConfigDataImpl
import com.bytedance.gradle.compat.tasks.AbsPackageApplication
import java.io.File
import org.gradle.api.Task
import org.gradle.api.file.FileCollection

class TaskPackageApplicationImpl(data: Task, val scope: VariantScope) : AbsPackageApplication<PackageApplication>(data) {

    override fun getDexFolders(): FileCollection = origin.dexFolders

    override fun getJniFolders(): FileCollection = origin.jniFolders

    override fun getSigningConfigData(): SigningConfigData? {
        val data = origin.signingConfigData.signingConfigData
        return data?.let {
            // A null signing-data object yields null through let; a present one with no name
            // throws here, and the last four flags are passed as false.
            SigningConfigDataImpl(it.name!!, it.storeType, it.storeFile, it.storePassword,
                    it.keyAlias, it.keyPassword, false, false, false, false)
        }
    }

    override fun getSigningConfigFile(): File? {
        // Null when no file collection is set; otherwise singleFile throws unless the collection
        // holds exactly one file.
        return origin.signingConfigData.signingConfigFileCollection?.singleFile
    }

    override fun getOutputDirectory(): File {
        return origin.outputDirectory.asFile.get()
    }

    override val checkClazz: Class<PackageApplication> get() {
        return PackageApplication::class.java
    }
}

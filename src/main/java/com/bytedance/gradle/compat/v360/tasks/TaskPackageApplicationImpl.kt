/*
 * Reads signing, native-library, dex and output settings from a PackageApplication task for the
 * project's packaging abstraction. Signing values are copied field by field into the project's own
 * SigningConfigDataImpl.
 */
package com.bytedance.gradle.compat.v360.tasks

import com.android.build.gradle.tasks.PackageApplication
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.internal.SigningConfigDataImpl
import com.bytedance.gradle.compat.tasks.AbsPackageApplication
import java.io.File
import org.gradle.api.Task
import org.gradle.api.file.FileCollection

class TaskPackageApplicationImpl (data: Task, val scope: VariantScope): AbsPackageApplication<PackageApplication>(data){

    override val checkClazz: Class<PackageApplication> get() {
        return PackageApplication::class.java
    }

    override fun getSigningConfigData(): SigningConfigData? {
        // Absent signing data yields null. Otherwise name must be non-null, or the !! throws
        // NullPointerException. The last two constructor arguments are always passed as false.
        return origin.signingConfig.signingConfigData?.run {
            SigningConfigDataImpl(name!!,storeType,storeFile,storePassword,keyAlias,keyPassword,v1SigningEnabled,v2SigningEnabled,false,false)
        }
    }

    /**
     * A null collection gives null. Otherwise singleFile requires exactly one file and throws for
     * zero or several.
     */
    override fun getSigningConfigFile(): File? = origin.signingConfig.signingConfigFileCollection?.singleFile
    override fun getJniFolders(): FileCollection = origin.jniFolders
    override fun getDexFolders(): FileCollection = origin.dexFolders
    override fun getOutputDirectory(): File = origin.outputDirectory.asFile.get()

}

/*
 * Adapts an Android Gradle Plugin PackageApplication task to the AbsPackageApplication interface.
 * Signing settings, JNI and dex input folders and the output directory are all read straight from
 * the wrapped task, `origin`. Every getter queries the task again on each call, so each result
 * reflects the task's state at that moment.
 */
package com.bytedance.gradle.compat.v410.tasks

import com.android.build.gradle.tasks.PackageApplication
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.internal.SigningConfigDataImpl
import com.bytedance.gradle.compat.tasks.AbsPackageApplication
import java.io.File
import org.gradle.api.Task
import org.gradle.api.file.FileCollection

class TaskPackageApplicationImpl constructor(data: Task, val scope: VariantScope) :
    AbsPackageApplication<PackageApplication>(data) {
    override val checkClazz: Class<PackageApplication>
        get() = PackageApplication::class.java

    /**
     * Copies the task's signing config data field by field into a SigningConfigDataImpl. It
     * returns null when the task has no signing config data, and `name!!` throws a
     * NullPointerException if that data has no name.
     */
    override fun getSigningConfigData(): SigningConfigData? {
            return origin.signingConfig.signingConfigData?.run {
                SigningConfigDataImpl(
                    name!!, storeType, storeFile, storePassword, keyAlias, keyPassword, v1SigningEnabled, v2SigningEnabled, v1SigningConfigured, v2SigningConfigured
                )
            }
        }

    /**
     * A null collection yields null, while `singleFile` throws if the collection holds zero files
     * or more than one.
     */
    override fun getSigningConfigFile(): File? = origin.signingConfig.signingConfigFileCollection?.singleFile

    override fun getJniFolders(): FileCollection = origin.jniFolders

    override fun getDexFolders(): FileCollection = origin.dexFolders

    /**
     * `get()` resolves the directory provider eagerly, so this fails if the provider has no value
     * yet.
     */
    override fun getOutputDirectory(): File = origin.outputDirectory.asFile.get()

}

/*
 * Adapts a PackageApplication task to AbsPackageApplication, exposing its JNI and dex folders,
 * output directory and signing configuration. Signing data comes from a signing-config.json file
 * found under the task's signing-config output, parsed as SigningConfigDataModel and then
 * converted.
 */
package com.bytedance.gradle.compat.v342.tasks

import com.android.build.gradle.tasks.PackageApplication
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.internal.SigningConfigDataModel
import com.bytedance.gradle.compat.internal.convert2Data
import com.bytedance.gradle.compat.tasks.AbsPackageApplication
import com.bytedance.gradle.compat.util.loadGson
import java.io.File
import org.gradle.api.Task
import org.gradle.api.file.FileCollection

class TaskPackageApplicationImpl(task: Task, val scope: VariantScope) : AbsPackageApplication<PackageApplication>(task) {

    override val checkClazz: Class<PackageApplication> get() {
        return PackageApplication::class.java
    }

    override fun getSigningConfigData(): SigningConfigData? {
        // Returns null if there is no signing file, the bottom-up walk finds no
        // signing-config.json, or the JSON loads as null. The walk also matches the starting file
        // itself when it has that name.
        val packageApplicationSingingConfigFile = getSigningConfigFile() ?: return null
        val configFile = packageApplicationSingingConfigFile.walkBottomUp().firstOrNull { it.name == "signing-config.json" }
                ?: return null
        val dataModel = configFile.loadGson(SigningConfigDataModel::class.java)
        return (dataModel ?: return null).convert2Data()
    }

    override fun getSigningConfigFile(): File? {
        // singleFile needs the collection to hold exactly one file, and Gradle throws otherwise.
        return origin.signingConfig.singleFile
    }

    override fun getJniFolders(): FileCollection {
        return origin.jniFolders
    }

    override fun getDexFolders(): FileCollection {
        return origin.dexFolders
    }

    override fun getOutputDirectory(): File {
        return origin.getOutputDirectory()
    }

}

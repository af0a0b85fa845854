/*
 * Adapts the plugin's PackageApplication task, reading its JNI folders, dex folders and output
 * directory directly from the wrapped task. getSigningConfigData searches the location returned by
 * getSigningConfigFile for a signing-config.json file. It parses that file with Gson into a
 * SigningConfigDataModel and converts it to the shared SigningConfigData type.
 */
package com.bytedance.gradle.compat.v312.tasks

import com.android.build.gradle.tasks.PackageApplication
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.internal.SigningConfigDataModel
import com.bytedance.gradle.compat.internal.convert2Data
import com.bytedance.gradle.compat.tasks.AbsPackageApplication
import com.bytedance.gradle.compat.util.loadGson
import org.gradle.api.Task
import org.gradle.api.file.FileCollection
import java.io.File
import java.io.IOException

class TaskPackageApplicationImpl(data: Task, val scope: VariantScope) : AbsPackageApplication<PackageApplication>(data) {
    override val checkClazz: Class<PackageApplication> get() = PackageApplication::class.java

    override fun getJniFolders(): FileCollection {
        return origin.jniFolders
    }

    override fun getDexFolders(): FileCollection {
        return origin.dexFolders
    }

    override fun getOutputDirectory(): File {
        return origin.outputDirectory
    }

    override fun getSigningConfigFile(): File? {
        TODO("Not yet implemented")
    }

    /**
     * Declares IOException for Java callers, since reading the JSON file can fail.
     */
    @Throws(IOException::class)
    override fun getSigningConfigData(): SigningConfigData? {
        // A null location returns null without touching the file system.
        val signingConfigFile = this.getSigningConfigFile() ?: return null
        // walkBottomUp visits children before their parent directory, so the first
        // signing-config.json found in that order is used. A location that is itself such a file
        // also matches.
        val findFirst = signingConfigFile.walkBottomUp().find { it.name == "signing-config.json" }
        // Null when no matching file exists or when parsing yields null.
        return findFirst?.run {
            this.loadGson(SigningConfigDataModel::class.java)?.convert2Data()
        }
    }
}

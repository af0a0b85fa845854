/*
 * Wraps a Gradle Provider of a file-system location as an ArtifactProvider.
 */
package com.bytedance.gradle.compat.v360.artifacts

import com.bytedance.gradle.compat.ArtifactProvider
import java.io.File
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

class FSLProvider<FILE_TYPE : FileSystemLocation>(private val provider: Provider<FILE_TYPE>) : ArtifactProvider {
    override fun isPresent(): Boolean {
        return provider.isPresent
    }

    override fun asFile(): File {
        // Provider.get throws when no value is present, so check isPresent first.
        return provider.get().asFile
    }

}

/*
 * Wraps a Gradle provider of a file or directory as an ArtifactProvider; asFile calls get, so it
 * throws when no value is present.
 */
package com.bytedance.gradle.compat.v410.artifacts

import com.bytedance.gradle.compat.ArtifactProvider
import java.io.File
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

class FSLProvider<FILE_TYPE : FileSystemLocation>(private val provider: Provider<FILE_TYPE>): ArtifactProvider {
    override fun isPresent(): Boolean = provider.isPresent

    override fun asFile(): File = provider.get().asFile
}

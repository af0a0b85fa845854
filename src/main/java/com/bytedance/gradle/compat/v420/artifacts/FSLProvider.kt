/*
 * Adapts a Gradle Provider of a file-system location to the ArtifactProvider interface, forwarding
 * the presence check and resolving the location to a File.
 */
package com.bytedance.gradle.compat.v420.artifacts

import com.bytedance.gradle.compat.ArtifactProvider

import java.io.File

import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

internal class FSLProvider<FILE_TYPE : FileSystemLocation>(
        private val provider: Provider<FILE_TYPE>
) : ArtifactProvider {
    override fun isPresent(): Boolean {
        return provider.isPresent
    }

    override fun asFile(): File {
        return provider.get().asFile
    }
}

/*
 * Adapts a Gradle Provider of a file system location to ArtifactProvider, so callers can test
 * presence and then resolve the location to a File.
 */
package com.bytedance.gradle.compat.v342.artifacts

import com.bytedance.gradle.compat.ArtifactProvider
import java.io.File
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

class FSLProvider<FILE_TYPE : FileSystemLocation>(private val provider: Provider<FILE_TYPE>) :
    ArtifactProvider {
    //isPresent 本身可能抛异常，异常时视为不存在
    override fun isPresent(): Boolean = try {
            provider.isPresent
        } catch (e: Throwable) {
            false
        }

    override fun asFile(): File {
        return provider.get().asFile
    }
}

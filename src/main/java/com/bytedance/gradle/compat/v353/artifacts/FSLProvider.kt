/*
 * Adapts a Gradle provider of a file or directory to ArtifactProvider; asFile calls get(), which
 * throws when the provider has no value.
 */
package com.bytedance.gradle.compat.v353.artifacts

import com.bytedance.gradle.compat.ArtifactProvider
import java.io.File
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

class FSLProvider<FILE_TYPE : FileSystemLocation>(private val provider : Provider<FILE_TYPE>) :
  ArtifactProvider {

  override fun isPresent(): Boolean {
    return provider.isPresent
  }

  override fun asFile(): File {
    return provider.get().asFile
  }
}

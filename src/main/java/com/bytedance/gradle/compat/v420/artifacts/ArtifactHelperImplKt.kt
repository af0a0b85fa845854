/*
 * Extension helpers on ArtifactsImpl that turn the final provider of an internal artifact type
 * into a plain File, or into null when no value is available.
 */
package com.bytedance.gradle.compat.v420.artifacts

import com.android.build.api.artifact.impl.ArtifactsImpl
import com.android.build.api.variant.VariantOutputConfiguration
import com.android.build.api.variant.impl.BuiltArtifactsLoaderImpl
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.util.path2File
import java.io.File
import org.gradle.api.file.Directory
import org.gradle.api.file.FileSystemLocation

/**
 * get single artifact output file, exclude split artifact
 */
fun <T : Directory> ArtifactsImpl.getSingleOutputFileAtMetaDir(type: InternalArtifactType<T>): File? {
    // Loads the built-artifacts metadata from the artifact directory, picks the SINGLE output and
    // converts its path; a failure at any optional step yields null.
    return BuiltArtifactsLoaderImpl()
            .load(get(type).get())
            ?.getBuiltArtifact(VariantOutputConfiguration.OutputType.SINGLE)
            ?.outputFile
            ?.path2File()
}


fun <T : FileSystemLocation> ArtifactsImpl.getArtifactAsFile(type: InternalArtifactType<T>): File? {
    // Uses orNull, so a provider with no value returns null instead of throwing.
    return  get(type)
        .map { it.asFile }
        .orNull
}

/*
 * Prints, for one variant, the file path of each internal artifact type whose name contains
 * MANIFEST, then the packaged-manifests path read from the meta directory, tagging every line with
 * the caller's tag and the variant name.
 */
package com.bytedance.gradle.compat.v420.artifacts

import com.android.build.api.artifact.Artifact
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.v420.variant.VariantScopeImpl
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation

class ArtifactTest {

    fun testArtifact(tag: String, project: Project, variant: BaseVariant, scope: VariantScope) {
        // The cast throws ClassCastException before anything is printed if the scope is not a
        // VariantScopeImpl.
        val vScope = (scope as VariantScopeImpl)
        val artifacts = vScope.variant.artifacts
        val variantName = variant.name
        getAllInternalArtifactType().filter { it.name().contains("MANIFEST") }.forEach {
            // Catching Throwable per type lets the loop go on when one type cannot be read as a
            // single artifact, printing the exception message instead.
            try {
                // When the provider has no value, orNull yields null and the line ends in "null".
                println(
                        "$tag $variantName : ${it.name()} : " +
                                artifacts.get(it as Artifact.SingleArtifact<FileSystemLocation>).map { it.asFile }.orNull?.absolutePath
                )
            } catch (e: Throwable) {
                println(
                        "$tag $variantName : ${it.name()} : " +
                                e.message
                )
            }
        }

        // This call sits outside any try, so an exception here reaches the caller.
        println(
                "$tag $variantName : ${InternalArtifactType.PACKAGED_MANIFESTS.name()} : " +
                        artifacts.getSingleOutputFileAtMetaDir(InternalArtifactType.PACKAGED_MANIFESTS)?.absolutePath
        )
    }
}

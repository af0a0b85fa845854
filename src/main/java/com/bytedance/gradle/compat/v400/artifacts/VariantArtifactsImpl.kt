/*
 * Adapts the Android Gradle plugin's per-variant BuildArtifactsHolder to the shared
 * AbsVariantArtifacts interface. An artifact request takes a portable ArtifactProviderType, looks
 * it up in the INTERNAL_ARTIFACT_TYPES table, and wraps the holder's final product for the
 * matching InternalArtifactType in an FSLProvider. The scope mapping translates the portable
 * ArtifactScope values to the plugin's publishing enum by hand, while the other mappings defer to
 * the base class.
 */
package com.bytedance.gradle.compat.v400.artifacts

import com.bytedance.gradle.compat.AndroidArtifacts
import com.android.build.gradle.internal.scope.BuildArtifactsHolder
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.base.AbsVariantArtifacts
import com.bytedance.gradle.compat.v400.variant.VariantScopeImpl
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation

class VariantArtifactsImpl(
    project: Project,
    data: BuildArtifactsHolder,
    val variant: VariantScopeImpl,
) : AbsVariantArtifacts<BuildArtifactsHolder>(project, data) {

    override val checkClazz: Class<BuildArtifactsHolder> get() {
        return BuildArtifactsHolder::class.java
    }

    /**
     * A new RawVariantArtifactsImpl is built on every read, always from the wrapped variant's
     * origin.
     */
    override val rawArtifacts: RawVariantArtifacts
        get() = RawVariantArtifactsImpl(variant.origin)

    @Suppress("UNCHECKED_CAST")
    override fun findArtifactProvider(type: ArtifactProviderType): ArtifactProvider {
        // Only types present in the table are supported, so anything other than LIBRARY_MANIFEST
        // throws IllegalStateException naming the requested type.
        val artifactProvider =
            getINTERNAL_ARTIFACT_TYPES()[type] ?: throw IllegalStateException("can't support $type")
        // The unchecked cast only narrows the `out FileSystemLocation` projection so that the
        // generic helper can be called, and generics are erased at runtime, so the cast itself
        // cannot fail.
        return withInternalType(artifactProvider as InternalArtifactType<FileSystemLocation>)
    }

    private fun <T : FileSystemLocation> withInternalType(
        type: InternalArtifactType<T>,
    ): FSLProvider<T> {
        return FSLProvider(origin.getFinalProduct(type))
    }

    override fun map(type: AndroidArtifacts.ConsumedConfigType): com.android.build.gradle.internal.publishing.AndroidArtifacts.ConsumedConfigType {
        return super.map(type)
    }

    override fun flatMap(scope: AndroidArtifacts.ArtifactScope): List<com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope> {
        return super.flatMap(scope)
    }

    override fun map(scope: AndroidArtifacts.ArtifactScope): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope {
        return when (scope) {
            AndroidArtifacts.ArtifactScope.EXTERNAL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.EXTERNAL
            // The portable MODULE scope has no same-named counterpart, so it maps to the plugin's
            // PROJECT scope.
            AndroidArtifacts.ArtifactScope.MODULE -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.PROJECT
            AndroidArtifacts.ArtifactScope.ALL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.ALL
            else -> throw IllegalStateException("error ArtifactScope $scope")
        }
    }

    override fun map(artifactType: AndroidArtifacts.ArtifactType): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactType {
        return super.map(artifactType)
    }

}

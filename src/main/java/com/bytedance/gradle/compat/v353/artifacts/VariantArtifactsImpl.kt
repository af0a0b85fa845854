/*
 * Adapts a variant's BuildArtifactsHolder to the compat artifact API. findArtifactProvider turns a
 * public ArtifactProviderType into an Android Gradle Plugin InternalArtifactType through
 * INTERNAL_ARTIFACT_TYPES, then wraps origin's final product for that type in an FSLProvider. Raw
 * artifacts are built from the variant scope's origin, and map turns public artifact scopes into
 * the plugin's publishing scopes.
 */
package com.bytedance.gradle.compat.v353.artifacts

import com.android.build.gradle.internal.scope.BuildArtifactsHolder
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.base.AbsVariantArtifacts
import com.bytedance.gradle.compat.v353.variant.VariantScopeImpl
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation

class VariantArtifactsImpl(
    project: Project,
    data: BuildArtifactsHolder,
    val variant: VariantScopeImpl
) : AbsVariantArtifacts<BuildArtifactsHolder>(project, data) {

    override val checkClazz: Class<BuildArtifactsHolder>
        get() = BuildArtifactsHolder::class.java

    /**
     * A new RawVariantArtifactsImpl is created on every access, so callers should not rely on
     * getting the same instance back.
     */
    override val rawArtifacts: RawVariantArtifacts
        get() = RawVariantArtifactsImpl(variant.origin)

    override fun findArtifactProvider(type: ArtifactProviderType): ArtifactProvider {
        // Only types that have an entry in INTERNAL_ARTIFACT_TYPES are supported, for example
        // LIBRARY_MANIFEST becomes InternalArtifactType.LIBRARY_MANIFEST; any other type makes
        // error() throw IllegalStateException.
        val internalType = INTERNAL_ARTIFACT_TYPES[type] ?: error("can't support $type")
        return withInternalType(internalType)
    }

    private fun withInternalType(
        internalType: InternalArtifactType
    ): FSLProvider<FileSystemLocation> {
        return FSLProvider(origin.getFinalProduct<FileSystemLocation>(internalType))
    }

    override fun map(scope: ArtifactScope): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope {
        return when (scope) {
            ArtifactScope.ALL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.ALL
            // The public MODULE scope matches the plugin's PROJECT scope even though the names
            // differ; every other scope value falls through to error().
            ArtifactScope.MODULE -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.PROJECT
            ArtifactScope.EXTERNAL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.EXTERNAL
            else -> error("error ArtifactScope $scope")
        }
    }
}

/*
 * Adapts the project's variant-artifact abstraction onto the Android Gradle plugin's
 * BuildArtifactsHolder for one variant. An artifact lookup first goes through a small table from
 * the project's provider types to the plugin's internal artifact types. It then wraps the holder's
 * final product for that type as an ArtifactProvider. Scope mapping translates the project's enum
 * into the plugin's publishing enum, and the other mappings defer to the base class.
 */
package com.bytedance.gradle.compat.v360.artifacts

import com.android.build.gradle.internal.scope.BuildArtifactsHolder
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.AndroidArtifacts
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.base.AbsVariantArtifacts
import com.bytedance.gradle.compat.v360.variant.VariantScopeImpl
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation

/**
 * Only LIBRARY_MANIFEST is listed, so findArtifactProvider rejects every other provider type.
 */
val INTERNAL_ARTIFACT_TYPES: Map<ArtifactProviderType, InternalArtifactType<out FileSystemLocation>> =
    mapOf(ArtifactProviderType.LIBRARY_MANIFEST to InternalArtifactType.LIBRARY_MANIFEST)

class VariantArtifactsImpl(project: Project, data: BuildArtifactsHolder, val variant: VariantScopeImpl) :
    AbsVariantArtifacts<BuildArtifactsHolder>(project, data) {

    override val checkClazz: Class<BuildArtifactsHolder>
        get() = BuildArtifactsHolder::class.java

    override fun findArtifactProvider(type: ArtifactProviderType): ArtifactProvider {
        // A type missing from the table throws IllegalStateException naming that type, rather than
        // returning null.
        val internal = INTERNAL_ARTIFACT_TYPES[type] ?: error("can't support $type")
        return internal.withInternalType()
    }

    // The extension is generic so that the element type of the map's out-projected value is
    // captured as T for getFinalProduct. The resulting product is wrapped in an FSLProvider.
    private fun <T : FileSystemLocation> InternalArtifactType<T>.withInternalType(): ArtifactProvider {
        return FSLProvider(origin.getFinalProduct(this))
    }

    override fun map(type: AndroidArtifacts.ConsumedConfigType): com.android.build.gradle.internal.publishing.AndroidArtifacts.ConsumedConfigType {
        return super.map(type)
    }

    override fun flatMap(scope: AndroidArtifacts.ArtifactScope): List<com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope> {
        return super.flatMap(scope)
    }

    override fun map(scope: AndroidArtifacts.ArtifactScope): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope =
        when (scope) {
            AndroidArtifacts.ArtifactScope.ALL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.ALL
            AndroidArtifacts.ArtifactScope.EXTERNAL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.EXTERNAL
            // The names differ here: a MODULE request yields the plugin's PROJECT scope. Any value
            // not matched above throws IllegalStateException.
            AndroidArtifacts.ArtifactScope.MODULE -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.PROJECT
            else -> error("error ArtifactScope $scope")
        }

    override fun map(artifactType: AndroidArtifacts.ArtifactType): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactType {
        return super.map(artifactType)
    }

    override val rawArtifacts: RawVariantArtifacts
        get() = RawVariantArtifactsImpl(variant.origin)

}

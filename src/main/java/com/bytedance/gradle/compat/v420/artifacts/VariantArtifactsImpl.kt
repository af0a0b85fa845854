/*
 * Implements the compat variant-artifacts API on top of the plugin's ArtifactsImpl. Consumed
 * configuration types and artifact types are translated to the plugin's AndroidArtifacts enums by
 * the base class, and artifact scopes are translated here. Provider lookups go through
 * INTERNAL_ARTIFACT_TYPES to an internal artifact type and are wrapped in FSLProvider. Raw
 * dependency queries are handed to a RawVariantArtifactsImpl built from the same VariantScopeImpl.
 */
package com.bytedance.gradle.compat.v420.artifacts

import com.android.build.api.artifact.Artifact
import com.android.build.api.artifact.impl.ArtifactsImpl
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.AndroidArtifacts as AG
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.base.AbsVariantArtifacts
import com.bytedance.gradle.compat.v420.variant.VariantScopeImpl

import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

class VariantArtifactsImpl(
        project: Project,
        data: ArtifactsImpl,
        val variant: VariantScopeImpl
) : AbsVariantArtifacts<ArtifactsImpl>(project, data) {
    override val checkClazz: Class<ArtifactsImpl> get() {
        return ArtifactsImpl::class.java
    }

    override fun findArtifactProvider(type: ArtifactProviderType): ArtifactProvider {
        // A type that is missing from the map, or mapped to null, raises IllegalStateException;
        // with the current table, LIBRARY_MANIFEST takes that path.
        val internalType = INTERNAL_ARTIFACT_TYPES[type] ?: throw IllegalStateException("can't support $type")
        return withInternalType(internalType)
    }

    private fun withInternalType(type: InternalArtifactType<*>): FSLProvider<FileSystemLocation> {
        // The result is cast to a provider of FileSystemLocation, so one FSLProvider type covers
        // both files and directories.
        return FSLProvider(origin.get(type as Artifact.SingleArtifact<*>) as Provider<FileSystemLocation>)
    }

    override fun map(type: AG.ConsumedConfigType): AndroidArtifacts.ConsumedConfigType {
        return super.map(type)
    }

    override fun flatMap(scope: AG.ArtifactScope): List<AndroidArtifacts.ArtifactScope> {
        return super.flatMap(scope)
    }

    override fun map(scope: AG.ArtifactScope): AndroidArtifacts.ArtifactScope {
        return when (scope) {
            // The compat MODULE scope corresponds to the plugin's PROJECT scope, while EXTERNAL
            // and ALL keep their names.
            AG.ArtifactScope.MODULE -> AndroidArtifacts.ArtifactScope.PROJECT
            AG.ArtifactScope.EXTERNAL -> AndroidArtifacts.ArtifactScope.EXTERNAL
            AG.ArtifactScope.ALL -> AndroidArtifacts.ArtifactScope.ALL
            else -> {
                throw IllegalStateException("error ArtifactScope " + scope)
            }
        }
    }

    override fun map(artifactType: AG.ArtifactType): AndroidArtifacts.ArtifactType {
        return super.map(artifactType)
    }

    /**
     * A new wrapper is built on every access, and it holds nothing but the variant.
     */
    override val rawArtifacts: RawVariantArtifacts get() {
        return RawVariantArtifactsImpl(variant)
    }
}

/*
 * Resolves the compat layer's artifact types to providers over the plugin's BuildArtifactsHolder
 * for one variant, and maps the compat AndroidArtifacts enums to the plugin's own. A compat
 * ArtifactProviderType is looked up in INTERNAL_ARTIFACT_TYPES, and the resulting
 * InternalArtifactType's final product is wrapped in an FSLProvider. Type and config mappings are
 * left to AbsVariantArtifacts, while the artifact scope mapping is spelled out here. rawArtifacts
 * reaches the same variant's dependency artifacts through RawVariantArtifactsImpl.
 */
package com.bytedance.gradle.compat.v342.artifacts

import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.BuildArtifactsHolder
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.base.AbsVariantArtifacts
import com.bytedance.gradle.compat.v342.variant.VariantScopeImpl
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation

class VariantArtifactsImpl(
    project: Project,
    data: BuildArtifactsHolder,
    val variant: VariantScopeImpl
) : AbsVariantArtifacts<BuildArtifactsHolder>(project, data) {

    override val checkClazz: Class<BuildArtifactsHolder>
        get() = BuildArtifactsHolder::class.java

    override fun findArtifactProvider(type: ArtifactProviderType): ArtifactProvider {
        // Unmapped types throw IllegalStateException, and the message shows the requested
        // ArtifactProviderType, since the new local is not yet in scope within its own
        // initializer.
        val type = INTERNAL_ARTIFACT_TYPES[type] ?: error("can't support $type")
        return withInternalType(type)
    }

    private fun withInternalType(type: InternalArtifactType): FSLProvider<FileSystemLocation> {
        return FSLProvider(origin.getFinalProduct(type))
    }

    /**
     * Skips the lookup table, for callers that already hold the plugin's internal type.
     */
    fun findArtifactProvider(type: InternalArtifactType): ArtifactProvider {
        return withInternalType(type)
    }

    override fun map(type: com.bytedance.gradle.compat.AndroidArtifacts.ConsumedConfigType): AndroidArtifacts.ConsumedConfigType {
        return super.map(type)
    }
    override fun flatMap(scope: com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope): List<AndroidArtifacts.ArtifactScope> {
        return super.flatMap(scope)
    }
    override fun map(scope: com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope): AndroidArtifacts.ArtifactScope {
        // ALL, EXTERNAL and MODULE map to their same-named plugin values; anything else throws.
        return when (scope) {
            com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope.ALL -> AndroidArtifacts.ArtifactScope.ALL
            com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope.EXTERNAL -> AndroidArtifacts.ArtifactScope.EXTERNAL
            com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope.MODULE -> AndroidArtifacts.ArtifactScope.MODULE
            else -> error("error ArtifactScope $scope")
        }
    }

    override fun map(artifactType: com.bytedance.gradle.compat.AndroidArtifacts.ArtifactType): AndroidArtifacts.ArtifactType {
        return super.map(artifactType)
    }

    /**
     * Builds a new wrapper around the unwrapped variant scope on each read.
     */
    override val rawArtifacts: RawVariantArtifacts get() {
        return RawVariantArtifactsImpl(variant.origin)
    }
}

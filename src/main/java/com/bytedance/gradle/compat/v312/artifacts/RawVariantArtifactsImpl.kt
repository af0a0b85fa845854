/*
 * Adapts an internal Android Gradle VariantScope to the RawVariantArtifacts interface by
 * forwarding artifact-collection queries to it. The wrapped scope is the only state. Each
 * forwarded call passes its config type, artifact scope and artifact type straight through, so
 * results are exactly what the wrapped scope returns.
 */
package com.bytedance.gradle.compat.v312.artifacts

import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.VariantScope
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

/**
 * variant is the internal VariantScope, not the compat one, so callers pass the origin of a
 * VariantScopeImpl, as VariantArtifactsImpl does.
 */
class RawVariantArtifactsImpl(val variant: VariantScope) : RawVariantArtifacts {
    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): ArtifactCollection {
        return variant.getArtifactCollection(configType, scope, artifactType)
    }

    override fun getArtifactFileCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): FileCollection {
        return variant.getArtifactFileCollection(configType, scope, artifactType)
    }

    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType,
        attributeMap: Map<Attribute<String>, String>?
    ): ArtifactCollection {
        TODO("Not yet implemented")
    }


}

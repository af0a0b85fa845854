/*
 * Looks up a variant's consumed artifacts by configuration type, artifact scope and artifact type,
 * returning an ArtifactCollection or a FileCollection. AndroidArtifacts here resolves from this
 * package with no import. rawArtifacts offers the same three lookups keyed by AGP's internal
 * publishing AndroidArtifacts types.
 */
package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

interface VariantArtifacts {
    fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): ArtifactCollection

    /**
     * Same lookup as the three-argument overload, plus a nullable map from string attributes to
     * their values.
     */
    fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType,
        attributeMap: Map<Attribute<String>, String>?
    ): ArtifactCollection

    fun getArtifactFileCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): FileCollection

    /**
     * Picks an ArtifactProvider by its ArtifactProviderType.
     */
    fun getArtifactProvider(type: ArtifactProviderType): ArtifactProvider
    val rawArtifacts: RawVariantArtifacts

}

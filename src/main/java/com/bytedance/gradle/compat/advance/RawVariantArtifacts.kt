/*
 * Reads a variant's consumed artifacts using AGP's internal publishing AndroidArtifacts types for
 * configuration type, scope and artifact type. The overloads return an ArtifactCollection, or a
 * FileCollection from getArtifactFileCollection. Its signatures match VariantArtifacts except for
 * where AndroidArtifacts comes from.
 */
package com.bytedance.gradle.compat.advance

import com.android.build.gradle.internal.publishing.AndroidArtifacts
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

interface RawVariantArtifacts {
    fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): ArtifactCollection

    /**
     * Adds a nullable map of string attributes to their values.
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
}

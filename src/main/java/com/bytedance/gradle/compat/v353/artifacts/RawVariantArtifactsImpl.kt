/*
 * Forwards each dependency artifact query unchanged to the wrapped Android variant scope, exposing
 * its consumed-artifact lookups through the RawVariantArtifacts interface.
 */
package com.bytedance.gradle.compat.v353.artifacts

import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.VariantScope
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

class RawVariantArtifactsImpl(val variant: VariantScope) : RawVariantArtifacts {
  /**
   * Returns the full ArtifactCollection, which keeps each artifact's identity beside its file; the
   * next method yields only the files.
   */
  override fun getArtifactCollection(
    configType: AndroidArtifacts.ConsumedConfigType,
    scope: AndroidArtifacts.ArtifactScope,
    artifactType: AndroidArtifacts.ArtifactType
  ): ArtifactCollection =
    variant.getArtifactCollection(configType, scope, artifactType)

  override fun getArtifactFileCollection(
    configType: AndroidArtifacts.ConsumedConfigType,
    scope: AndroidArtifacts.ArtifactScope,
    artifactType: AndroidArtifacts.ArtifactType
  ): FileCollection =
    variant.getArtifactFileCollection(configType, scope, artifactType)

  /**
   * The same lookup with extra string attributes; the map, which may be null, is passed through
   * unchanged.
   */
  override fun getArtifactCollection(
    configType: AndroidArtifacts.ConsumedConfigType,
    scope: AndroidArtifacts.ArtifactScope,
    artifactType: AndroidArtifacts.ArtifactType,
    attributeMap: Map<Attribute<String>, String>?
  ): ArtifactCollection = variant.getArtifactCollection(configType, scope, artifactType, attributeMap)

}

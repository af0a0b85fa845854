/*
 * Exposes one variant's consumed dependency artifacts by forwarding each query unchanged to the
 * variantDependencies object reached through the wrapped VariantScopeImpl. Nothing is cached, so
 * every call asks that object again. The methods differ only in returning artifacts or plain
 * files, and in whether extra attributes narrow the selection.
 */
package com.bytedance.gradle.compat.v410.artifacts

import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.v410.variant.VariantScopeImpl
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

class RawVariantArtifactsImpl(val variant: VariantScopeImpl) : RawVariantArtifacts {

  override fun getArtifactCollection(
    configType: AndroidArtifacts.ConsumedConfigType,
    scope: AndroidArtifacts.ArtifactScope,
    artifactType: AndroidArtifacts.ArtifactType
  ): ArtifactCollection {
    // The configuration type, scope and artifact type together pick which dependency artifacts are
    // resolved.
    return variant.variant.variantDependencies.getArtifactCollection(configType, scope, artifactType)
  }

  override fun getArtifactFileCollection(
    configType: AndroidArtifacts.ConsumedConfigType,
    scope: AndroidArtifacts.ArtifactScope,
    artifactType: AndroidArtifacts.ArtifactType
  ): FileCollection {
    // Returns only the files, without the component identities an ArtifactCollection carries, for
    // callers that need paths alone.
    return variant.variant.variantDependencies.getArtifactFileCollection(configType, scope, artifactType)
  }

  override fun getArtifactCollection(
    configType: AndroidArtifacts.ConsumedConfigType,
    scope: AndroidArtifacts.ArtifactScope,
    artifactType: AndroidArtifacts.ArtifactType,
    attributeMap: Map<Attribute<String>, String>?
  ): ArtifactCollection {
    // The attribute map is passed through as given, null included, so variantDependencies decides
    // how it narrows the result.
    return variant.variant.variantDependencies.getArtifactCollection(configType, scope, artifactType, attributeMap)
  }

}

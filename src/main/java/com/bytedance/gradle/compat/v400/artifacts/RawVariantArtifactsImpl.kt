/*
 * Exposes an AGP internal VariantScope's dependency artifact queries through the
 * RawVariantArtifacts interface, passing every argument unchanged to the same-named method on the
 * wrapped scope. It holds no state beyond that scope and adds no filtering, so results and
 * failures come from AGP.
 */
package com.bytedance.gradle.compat.v400.artifacts

import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.VariantScope
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

class RawVariantArtifactsImpl(val variant: VariantScope) : RawVariantArtifacts {

    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): ArtifactCollection = variant.getArtifactCollection(configType, scope, artifactType)

    override fun getArtifactFileCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): FileCollection = variant.getArtifactFileCollection(configType, scope, artifactType)

    /**
     * This overload forwards attributeMap, null included, unchanged to the wrapped scope's
     * four-argument getArtifactCollection.
     */
    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType,
        attributeMap: Map<Attribute<String>, String>?
    ): ArtifactCollection = variant.getArtifactCollection(configType, scope, artifactType, attributeMap)

}

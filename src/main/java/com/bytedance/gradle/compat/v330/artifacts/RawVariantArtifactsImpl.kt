/*
 * Exposes consumed-dependency artifact lookups of the plugin's internal VariantScope through the
 * RawVariantArtifacts interface. Each method forwards its arguments unchanged to the wrapped scope
 * and returns that scope's result, so no mapping or caching happens in this class.
 */
package com.bytedance.gradle.compat.v330.artifacts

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
        artifactType: AndroidArtifacts.ArtifactType,
    ): ArtifactCollection {
        return variant.getArtifactCollection(configType, scope, artifactType)
    }


    override fun getArtifactFileCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType,
    ): FileCollection {
        return variant.getArtifactFileCollection(configType, scope, artifactType)
    }

    /**
     * The attributeMap is nullable and is passed through as given, so any handling of null is left
     * to the wrapped scope.
     */
    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType,
        attributeMap: Map<Attribute<String>, String>?
    ): ArtifactCollection {
        return variant.getArtifactCollection(configType, scope, artifactType, attributeMap)
    }
}

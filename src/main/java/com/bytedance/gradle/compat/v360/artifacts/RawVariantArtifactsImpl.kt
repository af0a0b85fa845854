/*
 * Exposes the plugin's internal dependency-artifact lookups through RawVariantArtifacts. Each
 * method forwards its arguments unchanged to the wrapped scope.
 */
package com.bytedance.gradle.compat.v360.artifacts

import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.VariantScope
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

/**
 * `variant` is the plugin's internal VariantScope, as the import shows, not the compat-layer
 * VariantScope that ArtifactHelperImpl casts.
 */
class RawVariantArtifactsImpl(val variant: VariantScope) : RawVariantArtifacts{


    override fun getArtifactCollection(configType: AndroidArtifacts.ConsumedConfigType, scope: AndroidArtifacts.ArtifactScope, artifactType: AndroidArtifacts.ArtifactType): ArtifactCollection {
        return variant.getArtifactCollection(configType, scope, artifactType)
    }

    /**
     * Returns only the files, whereas getArtifactCollection also carries each resolved artifact's
     * identity.
     */
    override fun getArtifactFileCollection(configType: AndroidArtifacts.ConsumedConfigType, scope: AndroidArtifacts.ArtifactScope, artifactType: AndroidArtifacts.ArtifactType): FileCollection {
        return variant.getArtifactFileCollection(configType, scope, artifactType)
    }

    override fun getArtifactCollection(configType: AndroidArtifacts.ConsumedConfigType, scope: AndroidArtifacts.ArtifactScope, artifactType: AndroidArtifacts.ArtifactType, attributeMap: Map<Attribute<String>, String>?): ArtifactCollection {
        // The nullable attribute map is passed through as is.
        return variant.getArtifactCollection(configType, scope, artifactType, attributeMap)
    }

}

/*
 * Exposes a variant's raw Android Gradle Plugin dependency artifacts by forwarding each lookup to
 * the variantDependencies reached through the wrapped VariantScopeImpl. The consumed configuration
 * type, artifact scope and artifact type pass through unchanged, so callers must already use the
 * plugin's own AndroidArtifacts enums rather than the compat ones.
 */
package com.bytedance.gradle.compat.v420.artifacts

import com.android.build.gradle.internal.dependency.AndroidAttributes
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.v420.variant.VariantScopeImpl

import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection

class RawVariantArtifactsImpl(val variant: VariantScopeImpl): RawVariantArtifacts {
    override fun getArtifactCollection(
            configType: AndroidArtifacts.ConsumedConfigType,
            scope: AndroidArtifacts.ArtifactScope,
            artifactType: AndroidArtifacts.ArtifactType
    ): ArtifactCollection {
        return variant.variant.variantDependencies.getArtifactCollection(configType, scope, artifactType)
    }

    override fun getArtifactFileCollection(
            configType: AndroidArtifacts.ConsumedConfigType,
            scope: AndroidArtifacts.ArtifactScope,
            artifactType: AndroidArtifacts.ArtifactType
    ): FileCollection {
        return variant.variant.variantDependencies.getArtifactFileCollection(configType, scope, artifactType)
    }

    override fun getArtifactCollection(
            configType: AndroidArtifacts.ConsumedConfigType,
            scope: AndroidArtifacts.ArtifactScope,
            artifactType: AndroidArtifacts.ArtifactType,
            attributeMap: Map<Attribute<String>, String>?
    ): ArtifactCollection {

        // The optional attribute map is wrapped in AndroidAttributes before the lookup, while the
        // other two methods call the overloads that take no extra attributes.
        return variant.variant.variantDependencies.getArtifactCollection(configType, scope, artifactType, AndroidAttributes(attributeMap))
    }
}

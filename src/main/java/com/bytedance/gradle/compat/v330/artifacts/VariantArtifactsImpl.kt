/*
 * Adapts variant artifact queries to AbsVariantArtifacts for the plugin's internal VariantScope.
 * checkClazz gives the base class that scope type. The conversions from compat enums to the
 * plugin's own enums defer to the base class, except the artifact-scope mapping, which is written
 * out here. rawArtifacts reaches the wrapped VariantScopeImpl's origin for direct dependency
 * lookups.
 */
package com.bytedance.gradle.compat.v330.artifacts

import com.android.build.gradle.internal.scope.VariantScope
import com.bytedance.gradle.compat.AndroidArtifacts
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.base.AbsVariantArtifacts
import com.bytedance.gradle.compat.v330.variant.VariantScopeImpl
import org.gradle.api.Project

class VariantArtifactsImpl(
    project: Project,
    data: Any,
    val variant: VariantScopeImpl
) : AbsVariantArtifacts<VariantScope>(project, data) {
    /**
     * Yields the plugin's internal VariantScope class, not the compat VariantScopeImpl held in
     * variant.
     */
    override val checkClazz: Class<VariantScope> get() {
        return VariantScope::class.java
    }

    override fun findArtifactProvider(type: ArtifactProviderType): ArtifactProvider {
        TODO("not implement")
    }

    override fun map(type: AndroidArtifacts.ConsumedConfigType): com.android.build.gradle.internal.publishing.AndroidArtifacts.ConsumedConfigType {
        return super.map(type)
    }

    override fun flatMap(scope: AndroidArtifacts.ArtifactScope): List<com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope> {
        return super.flatMap(scope)
    }

    /**
     * Only ALL, EXTERNAL and MODULE are translated, each to the plugin constant of the same name;
     * any other value throws IllegalStateException naming the scope.
     */
    override fun map(scope: AndroidArtifacts.ArtifactScope): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope {
        return when (scope) {
            AndroidArtifacts.ArtifactScope.ALL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.ALL
            AndroidArtifacts.ArtifactScope.EXTERNAL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.EXTERNAL
            AndroidArtifacts.ArtifactScope.MODULE -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.MODULE
            else -> error("error ArtifactScope $scope")
        }
    }

    override fun map(artifactType: AndroidArtifacts.ArtifactType): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactType {
        return super.map(artifactType)
    }

    /**
     * The getter builds a new RawVariantArtifactsImpl on every access around variant.origin, so
     * callers should not rely on getting the same instance twice.
     */
    override val rawArtifacts: RawVariantArtifacts
        get() = RawVariantArtifactsImpl(variant.origin)
}

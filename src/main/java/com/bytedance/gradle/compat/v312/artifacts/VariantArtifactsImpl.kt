/*
 * Provides variant artifact lookups on top of AbsVariantArtifacts, typed to the internal
 * VariantScope. It converts the compat AndroidArtifacts enums to their internal counterparts,
 * mostly through the base class, and overrides only the ArtifactScope mapping here. Raw artifact
 * access is exposed by wrapping the VariantScopeImpl's origin in RawVariantArtifactsImpl.
 */
package com.bytedance.gradle.compat.v312.artifacts

import com.android.build.gradle.internal.scope.VariantScope
import com.bytedance.gradle.compat.AndroidArtifacts
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.base.AbsVariantArtifacts
import com.bytedance.gradle.compat.v312.variant.VariantScopeImpl
import org.gradle.api.Project

class VariantArtifactsImpl(
    project: Project,
    data: Any,
    val variant: VariantScopeImpl

) : AbsVariantArtifacts<VariantScope>(project, data) {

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
     * ALL, EXTERNAL and MODULE map by name to the internal enum. Any other compat scope value
     * throws IllegalStateException with that value in the message.
     */
    override fun map(scope: AndroidArtifacts.ArtifactScope): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope {
        return when (scope) {
            AndroidArtifacts.ArtifactScope.ALL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.ALL
            AndroidArtifacts.ArtifactScope.EXTERNAL -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.EXTERNAL
            AndroidArtifacts.ArtifactScope.MODULE -> com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactScope.MODULE
            else -> throw IllegalStateException("error ArtifactScope $scope")
        }
    }

    override fun map(artifactType: AndroidArtifacts.ArtifactType): com.android.build.gradle.internal.publishing.AndroidArtifacts.ArtifactType {
        return super.map(artifactType)
    }

    /**
     * Reports the internal VariantScope class, which matches the type argument given to
     * AbsVariantArtifacts.
     */
    override val checkClazz: Class<VariantScope> get() {
        return VariantScope::class.java
    }

    /**
     * A new RawVariantArtifactsImpl is built on every access. It holds nothing but the origin
     * scope, so these instances answer queries identically.
     */
    override val rawArtifacts: RawVariantArtifacts get() {
        return RawVariantArtifactsImpl(variant.origin)
    }
}

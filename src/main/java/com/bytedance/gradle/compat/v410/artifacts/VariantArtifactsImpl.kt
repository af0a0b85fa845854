/*
 * Maps the compat layer's artifact and dependency enums onto the Android plugin's internal types
 * for one variant. An artifact lookup goes from an ArtifactProviderType through
 * INTERNAL_ARTIFACT_TYPES to an internal artifact type. That type is then fetched from the base
 * class's origin object, and the result is wrapped in FSLProvider. Scope mapping is written out
 * here, while configuration and artifact type mapping defer to AbsVariantArtifacts. Raw dependency
 * queries go through a new RawVariantArtifactsImpl.
 */
package com.bytedance.gradle.compat.v410.artifacts

import com.android.build.api.artifact.Artifact
import com.android.build.api.artifact.impl.ArtifactsImpl
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.base.AbsVariantArtifacts
import com.bytedance.gradle.compat.v410.variant.VariantScopeImpl
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

class VariantArtifactsImpl(
  project: Project,
  data: ArtifactsImpl,
  val variant: VariantScopeImpl): AbsVariantArtifacts<ArtifactsImpl>(project, data) {

  override val checkClazz: Class<ArtifactsImpl>
    get() = ArtifactsImpl::class.java


  override fun findArtifactProvider(type: ArtifactProviderType): ArtifactProvider {
    // Only types listed in INTERNAL_ARTIFACT_TYPES are accepted; any other type throws
    // IllegalStateException through error.
    val typeInner = INTERNAL_ARTIFACT_TYPES[type] ?: error("can't support $type")
    return withInternalType(typeInner)
  }

  @Suppress("UNCHECKED_CAST")
  private fun withInternalType(type: InternalArtifactType<*>): FSLProvider<FileSystemLocation> = (this.origin.get(type as Artifact.SingleArtifact<*>) as Provider<FileSystemLocation>).let(::FSLProvider)



  override fun map(type: com.bytedance.gradle.compat.AndroidArtifacts.ConsumedConfigType): AndroidArtifacts.ConsumedConfigType {
    return super.map(type)
  }

  override fun flatMap(scope: com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope): List<AndroidArtifacts.ArtifactScope> {
    return super.flatMap(scope)
  }

  override fun map(scope: com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope): AndroidArtifacts.ArtifactScope {
    return when (scope) {
      com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope.ALL -> AndroidArtifacts.ArtifactScope.ALL
      com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope.EXTERNAL -> AndroidArtifacts.ArtifactScope.EXTERNAL
      // The compat MODULE scope corresponds to the plugin's PROJECT scope, ALL and EXTERNAL keep
      // their names, and any other value throws IllegalStateException.
      com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope.MODULE -> AndroidArtifacts.ArtifactScope.PROJECT
      else -> error("error ArtifactScope $scope")
    }

  }

  override fun map(artifactType: com.bytedance.gradle.compat.AndroidArtifacts.ArtifactType): AndroidArtifacts.ArtifactType {
    return super.map(artifactType)
  }

  /**
   * Each read builds a new RawVariantArtifactsImpl around the same variant, so callers never share
   * an instance.
   */
  override val rawArtifacts: RawVariantArtifacts
    get() = RawVariantArtifactsImpl(variant)
}

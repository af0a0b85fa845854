/*
 * Maps compat artifact types to internal ones. LIBRARY_MANIFEST is the only entry, so
 * findArtifactProvider rejects every other type.
 */
@file:JvmName("VariantArtifactsImplKt")

package com.bytedance.gradle.compat.v410.artifacts

import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.ArtifactProviderType

val INTERNAL_ARTIFACT_TYPES = mapOf<ArtifactProviderType, InternalArtifactType<*>>(
  ArtifactProviderType.LIBRARY_MANIFEST to InternalArtifactType.LIBRARY_MANIFEST
)

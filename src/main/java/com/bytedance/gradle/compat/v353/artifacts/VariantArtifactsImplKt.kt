/*
 * Maps public artifact provider types to the plugin's internal ones. Only LIBRARY_MANIFEST has an
 * entry, so VariantArtifactsImpl rejects every other type.
 */
@file:JvmName("VariantArtifactsImplKt")

package com.bytedance.gradle.compat.v353.artifacts

import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.ArtifactProviderType

val INTERNAL_ARTIFACT_TYPES: Map<ArtifactProviderType, InternalArtifactType> =
    mapOf(
        ArtifactProviderType.LIBRARY_MANIFEST to InternalArtifactType.LIBRARY_MANIFEST
    )

/*
 * Maps ArtifactProviderType keys to the Android Gradle plugin's InternalArtifactType values; only
 * LIBRARY_MANIFEST has an entry, so lookups of other keys give null.
 */
@file:JvmName("VariantArtifactsImplKt")

package com.bytedance.gradle.compat.v342.artifacts

import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.ArtifactProviderType

val INTERNAL_ARTIFACT_TYPES = mapOf(
        ArtifactProviderType.LIBRARY_MANIFEST to InternalArtifactType.LIBRARY_MANIFEST
)

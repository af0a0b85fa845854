/*
 * Maps compat artifact provider types to internal Android Gradle Plugin artifact types, where a
 * null entry gives no internal type.
 */
@file:JvmName("VariantArtifactsImplKt")

package com.bytedance.gradle.compat.v420.artifacts

import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.ArtifactProviderType

val INTERNAL_ARTIFACT_TYPES: Map<ArtifactProviderType, InternalArtifactType<*>?> = mapOf(
        ArtifactProviderType.LIBRARY_MANIFEST to null
)

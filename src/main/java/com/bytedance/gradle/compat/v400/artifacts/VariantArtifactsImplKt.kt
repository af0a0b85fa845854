/*
 * Holds the table that turns portable ArtifactProviderType values into the plugin's
 * InternalArtifactType values, read through a getter. JvmName fixes the JVM class name that
 * callers see.
 */
@file:JvmName("VariantArtifactsImplKt")

package com.bytedance.gradle.compat.v400.artifacts

import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.ArtifactProviderType
import org.gradle.api.file.FileSystemLocation

/**
 * There is one entry, and lookups for any type that is missing here make findArtifactProvider
 * throw.
 */
private val INTERNAL_ARTIFACT_TYPES = mapOf<ArtifactProviderType, InternalArtifactType<out FileSystemLocation>>(
    ArtifactProviderType.LIBRARY_MANIFEST to InternalArtifactType.LIBRARY_MANIFEST,
)

fun getINTERNAL_ARTIFACT_TYPES(): Map<ArtifactProviderType, InternalArtifactType<out FileSystemLocation>> {
    return INTERNAL_ARTIFACT_TYPES
}

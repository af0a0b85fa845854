/*
 * Extension helpers on VariantScope that list the files on a variant's runtime classpath, across
 * all scopes, for one artifact type.
 */
@file:JvmName("AbsVariantKt")

package com.bytedance.gradle.compat.base

import com.android.build.gradle.internal.publishing.AndroidArtifacts as AGPAndroidArtifacts
import com.bytedance.gradle.compat.AndroidArtifacts.ArtifactScope
import com.bytedance.gradle.compat.AndroidArtifacts.ArtifactType
import com.bytedance.gradle.compat.AndroidArtifacts.ConsumedConfigType
import com.bytedance.gradle.compat.VariantScope
import java.io.File

/**
 * Goes through the compat enum mapping, so an artifact type with no mapping throws; reading .files
 * makes Gradle resolve the collection.
 */
fun VariantScope.getRuntimeAllArtifactCollectionFiles(type: ArtifactType): Collection<File> {
    return artifacts.getArtifactCollection(
        ConsumedConfigType.RUNTIME_CLASSPATH,
        ArtifactScope.ALL, type
    ).artifactFiles.files
}

/**
 * Passes plugin enums straight to rawArtifacts, so there is no mapping step that could fail.
 */
fun VariantScope.getRawRuntimeAllArtifactCollectionFiles(type: AGPAndroidArtifacts.ArtifactType): Collection<File> {
    return artifacts.rawArtifacts.getArtifactCollection(
        AGPAndroidArtifacts.ConsumedConfigType.RUNTIME_CLASSPATH,
        AGPAndroidArtifacts.ArtifactScope.ALL, type
    ).artifactFiles.files
}

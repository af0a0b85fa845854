package com.bytedance.gradle.compat

/**
 * Single-file outputs that VariantArtifacts.getArtifactProvider can hand out.
 */
enum class ArtifactProviderType {
    LIBRARY_MANIFEST
}

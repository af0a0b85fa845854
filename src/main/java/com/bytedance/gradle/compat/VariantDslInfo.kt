package com.bytedance.gradle.compat

/**
 * applicationId is non-null, so implementations must always supply one.
 */
interface VariantDslInfo {
    val applicationId: String
    val ndkConfig: NdkOptions
}

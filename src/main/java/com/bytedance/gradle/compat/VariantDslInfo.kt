package com.bytedance.gradle.compat

/**
 * applicationId is null while the variant has none set yet.
 */
interface VariantDslInfo {
    val applicationId: String?
    val ndkConfig: NdkOptions
}

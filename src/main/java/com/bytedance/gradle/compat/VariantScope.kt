/*
 * Gathers a variant's global scope, artifacts, DSL info, type, dependencies, signing config, min
 * SDK and transform manager. It also takes on task naming and minify task access through
 * VariantDes and VariantTasks.
 */
package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.advance.TransformManager

interface VariantScope : VariantDes, VariantTasks {
    val globalScope: GlobalScope
    val artifacts: VariantArtifacts
    fun getDslInfo(): VariantDslInfo
    fun getVariantType(): VariantType
    fun getVariantDependencies(): VariantDependencies
    val bundleManifestInfo: BundleManifestInfo
    fun getSigningConfig(): SigningConfig?
    val useResourceShrinker: Boolean
    fun getMinSdkVersion(): Int
    fun isDynamicFeature(): Boolean
    /**
     * The caller picks T at the call site.
     */
    fun <T> originScope(): T
    fun isTestOnly(): Boolean

    val transformManager: TransformManager
}

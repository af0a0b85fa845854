/*
 * Describes a variant kind through naming strings, an integer artifact type and kind flags.
 */
package com.bytedance.gradle.compat

interface VariantType {
    val suffix: String
    val prefix: String
    val name: String
    val artifactName: String
    val artifactType: Int
    fun isAar(): Boolean
    fun isApk(): Boolean
    fun isBaseModule(): Boolean
    fun isDynamicFeature(): Boolean
    fun isForTesting(): Boolean
    fun isTestComponent(): Boolean
}

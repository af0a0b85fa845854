/*
 * Exposes a project's variants as two lists of VariantScope.
 */
package com.bytedance.gradle.compat

interface VariantManager {
    val variantScopes: List<VariantScope>
    val variants: List<VariantScope>
}

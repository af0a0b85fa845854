/*
 * Gathers the ABI and density split options and their filters.
 */
package com.bytedance.gradle.compat

interface Splits {
    val abi: AbiSplitOptions
    val density: DensitySplitOptions
    val abiFilters: Collection<String>
    val densityFilters: Collection<String>
}

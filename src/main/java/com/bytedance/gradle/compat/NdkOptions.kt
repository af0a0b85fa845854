/*
 * NDK settings that limit the build to the listed ABIs.
 */
package com.bytedance.gradle.compat

interface NdkOptions {
    val abiFilters: Set<String>
}

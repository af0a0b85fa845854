/*
 * ABI-independent density split settings: a strict flag and compatible screens.
 */
package com.bytedance.gradle.compat

interface DensitySplitOptions : SplitOptions {
    val strict: Boolean
    val compatibleScreens: Set<String>
}

/*
 * Shared split settings: an enabled flag and the filters that apply.
 */
package com.bytedance.gradle.compat

interface SplitOptions {
    val isEnabled: Boolean
    val applicableFilters: Set<String>
}

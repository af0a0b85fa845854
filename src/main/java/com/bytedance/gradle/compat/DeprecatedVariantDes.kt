/*
 * Older task-name lookups; the IDE offers computeTaskName as their replacement.
 */
package com.bytedance.gradle.compat

interface DeprecatedVariantDes {

    @Deprecated("deprecated", ReplaceWith("computeTaskName"))
    fun getTaskName(prefix: String): String

    @Deprecated("deprecated", ReplaceWith("computeTaskName"))
    fun getTaskName(prefix: String, suffix: String): String
}

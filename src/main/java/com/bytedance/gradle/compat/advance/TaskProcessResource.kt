/*
 * Reads extra resource-processing parameters; the list may be null.
 */
package com.bytedance.gradle.compat.advance

interface TaskProcessResource {
    fun getAdditionalParameters(): List<String>?
}

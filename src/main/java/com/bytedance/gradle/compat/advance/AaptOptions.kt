/*
 * Mutable aapt settings, including namespacing, extra parameters and cruncher process count.
 */
package com.bytedance.gradle.compat.advance

interface AaptOptions {
    var namespaced: Boolean

    var additionalParameters: List<String>

    var ignoreAssetsPattern: String?

    var noCompress: Collection<String>

    var cruncherProcesses: Int
}

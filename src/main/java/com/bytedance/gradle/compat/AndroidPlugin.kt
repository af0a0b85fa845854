/*
 * Gives access to a plugin's variant manager and its Android extension.
 */
package com.bytedance.gradle.compat

interface AndroidPlugin {
        val variantManager: VariantManager
        val extension: AndroidExtension
}

/*
 * An Android extension for library modules that adds library variants.
 */
package com.bytedance.gradle.compat

interface LibraryExtension : AndroidExtension {
    val libraryVariants: List<LibraryVariant>
}

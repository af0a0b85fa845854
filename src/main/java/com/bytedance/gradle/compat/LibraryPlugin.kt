/*
 * An AndroidPlugin with no members of its own, for libraries.
 */
package com.bytedance.gradle.compat

interface LibraryPlugin : AndroidPlugin

/*
 * A BaseVariant with no members added, typed for libraries.
 */
package com.bytedance.gradle.compat

interface LibraryVariant : BaseVariant

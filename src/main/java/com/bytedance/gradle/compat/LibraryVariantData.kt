/*
 * A BaseVariantData with no members added, typed for libraries.
 */
package com.bytedance.gradle.compat

interface LibraryVariantData : BaseVariantData

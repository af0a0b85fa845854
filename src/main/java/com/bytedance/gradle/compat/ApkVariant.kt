/*
 * Marks a variant that produces an APK, adding nothing to BaseVariant.
 */
package com.bytedance.gradle.compat

interface ApkVariant : BaseVariant

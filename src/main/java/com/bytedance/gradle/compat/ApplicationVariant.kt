package com.bytedance.gradle.compat

/**
 * Application variant for AppExtension.
 *
 */
interface ApplicationVariant : ApkVariant

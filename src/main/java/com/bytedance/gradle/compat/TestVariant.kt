package com.bytedance.gradle.compat

/**
 * test variant support for test
 *
 */
interface TestVariant : ApkVariant

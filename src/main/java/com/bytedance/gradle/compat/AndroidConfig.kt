package com.bytedance.gradle.compat

/**
 * dsl interface for open gradle script
 */
interface AndroidConfig {
    val flavorDimensionList: List<String>
    /**
     * Nullable: callers must handle an unset compile SDK version.
     */
    val compileSdkVersion: String?
    val buildToolsVersion: String?
}

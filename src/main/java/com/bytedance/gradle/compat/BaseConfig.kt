/*
 * Read-only view of the settings that a build type carries, which BuildType inherits: the name, ID
 * and version suffixes, multidex files, ProGuard file sets and manifest placeholders; the nullable
 * properties may have no value.
 */
package com.bytedance.gradle.compat

import java.io.File

/**
 * interface for dsl
 *
 */
interface BaseConfig {
    val name: String
    val versionNameSuffix: String?
    val applicationIdSuffix: String?
    val multiDexEnabled: Boolean?
    val multiDexKeepProguard: File?
    val multiDexKeepFile: File?
    val proguardFiles: Collection<File>
    val testProguardFiles: Collection<File>
    val consumerProguardFiles: Collection<File>
    val manifestPlaceholders: Map<String, Any>?
}

package com.bytedance.gradle.compat.advance

import java.io.File

/**
 * Every field is non-null; implementations must supply all store and key values.
 */
interface SigningConfigData {
    val name: String

    val storeFile: File

    val storePassword: String

    val keyAlias: String

    val keyPassword: String

    val storeType: String

    val v1SigningConfigured: Boolean

    val v2SigningConfigured: Boolean

    val v1SigningEnabled: Boolean

    val v2SigningEnabled: Boolean
}

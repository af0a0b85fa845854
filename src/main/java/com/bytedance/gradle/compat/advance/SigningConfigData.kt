package com.bytedance.gradle.compat.advance

import java.io.File

/**
 * Store and key values are null where the signing config leaves them unset.
 */
interface SigningConfigData {
    val name: String

    val storeFile: File?

    val storePassword: String?

    val keyAlias: String?

    val keyPassword: String?

    val storeType: String?

    val v1SigningConfigured: Boolean

    val v2SigningConfigured: Boolean

    val v1SigningEnabled: Boolean

    val v2SigningEnabled: Boolean
}

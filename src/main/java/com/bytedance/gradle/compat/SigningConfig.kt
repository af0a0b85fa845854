/*
 * Signing settings: the keystore and key credentials can be changed, while the readiness and v1/v2
 * scheme flags are read-only.
 */
package com.bytedance.gradle.compat

import java.io.File

interface SigningConfig {
    val name: String
    var storeFile: File?
    var storePassword: String?
    var keyAlias: String?
    var keyPassword: String?
    var storeType: String?
    val isSigningReady: Boolean

    val isV1SigningEnabled: Boolean
    val isV2SigningEnabled: Boolean
}

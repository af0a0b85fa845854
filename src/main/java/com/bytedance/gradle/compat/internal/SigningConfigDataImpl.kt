/*
 * Holds a read-only set of signing settings and builds it from the Gson-parsed
 * SigningConfigDataModel. The conversion turns the stored path string into a File. It also turns
 * every missing flag into false, so consumers never see nullable booleans.
 */
package com.bytedance.gradle.compat.internal

import com.bytedance.gradle.compat.advance.SigningConfigData
import com.bytedance.gradle.compat.util.path2File
import java.io.File

class SigningConfigDataImpl(override val name: String,
                            override val storeType: String?,
                            override val storeFile: File?,
                            override val storePassword: String?,
                            override val keyAlias: String?,
                            override val keyPassword: String?,
                            override val v1SigningEnabled: Boolean,
                            override val v2SigningEnabled: Boolean,
                            override val v1SigningConfigured: Boolean,
                            override val v2SigningConfigured: Boolean) : SigningConfigData

/**
 * A missing name throws NullPointerException here. A null storeFile stays null, and each null flag
 * becomes false.
 */
fun SigningConfigDataModel.convert2Data(): SigningConfigData {
    return SigningConfigDataImpl(
        this.name!!,
        this.storeType,
        this.storeFile?.path2File(),
        this.storePassword,
        this.keyAlias,
        this.keyPassword,
        this.v1SigningEnabled ?: false,
        this.v2SigningEnabled ?: false,
        this.v1SigningConfigured ?: false,
        this.v2SigningConfigured ?: false)
}

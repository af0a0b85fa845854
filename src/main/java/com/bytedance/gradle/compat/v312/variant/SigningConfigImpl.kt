/*
 * Ties the compat signing-config wrapper to the builder-model SigningConfig type by returning that
 * class as checkClazz for the base wrapper.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.builder.model.SigningConfig
import com.bytedance.gradle.compat.base.AbsSigningConfig

import org.gradle.api.Project

class SigningConfigImpl(
    project: Project,
    origin: Any
) : AbsSigningConfig<SigningConfig>(project, origin) {

    override val checkClazz: Class<SigningConfig> get() {
        return SigningConfig::class.java
    }

}

/*
 * Binds the compat signing-config wrapper to the builder model's SigningConfig interface; every
 * other behaviour comes from AbsSigningConfig.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.builder.model.SigningConfig
import com.bytedance.gradle.compat.base.AbsSigningConfig
import org.gradle.api.Project

class SigningConfigImpl(project: Project, origin: Any) : AbsSigningConfig<SigningConfig>(
    project,
    origin
) {
    override val checkClazz: Class<SigningConfig> get() {
        return SigningConfig::class.java
    }
}

/*
 * Binds AbsSigningConfig to the builder model's SigningConfig interface; only the expected class
 * is defined here.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.builder.model.SigningConfig
import com.bytedance.gradle.compat.base.AbsSigningConfig
import org.gradle.api.Project

class SigningConfigImpl(project: Project, origin: Any) : AbsSigningConfig<SigningConfig>(project, origin) {
    override val checkClazz: Class<SigningConfig> get() {
        return SigningConfig::class.java
    }
}

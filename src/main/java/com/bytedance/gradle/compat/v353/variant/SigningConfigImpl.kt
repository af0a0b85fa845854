/*
 * Binds AbsSigningConfig to the plugin model's SigningConfig interface, leaving all behaviour to
 * the base class.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.builder.model.SigningConfig
import com.bytedance.gradle.compat.base.AbsSigningConfig
import org.gradle.api.Project

class SigningConfigImpl(project: Project, origin: Any) : AbsSigningConfig<SigningConfig>(project, origin) {
  override val checkClazz: Class<SigningConfig>
    get() = SigningConfig::class.java
}

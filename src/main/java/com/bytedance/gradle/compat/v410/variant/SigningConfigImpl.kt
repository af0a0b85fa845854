/*
 * Wraps the plugin's SigningConfig model; AbsSigningConfig supplies the behaviour and this class
 * only names the expected type.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.builder.model.SigningConfig
import com.bytedance.gradle.compat.base.AbsSigningConfig
import org.gradle.api.Project

class SigningConfigImpl constructor(project: Project, origin: Any) :
    AbsSigningConfig<SigningConfig>(project, origin) {
    override val checkClazz: Class<SigningConfig>
        get() = SigningConfig::class.java


}

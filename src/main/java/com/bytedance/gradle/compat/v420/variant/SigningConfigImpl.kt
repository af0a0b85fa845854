/*
 * Wraps a builder-model signing config. The only member it adds is checkClazz, which names that
 * interface as the expected origin type.
 */
package com.bytedance.gradle.compat.v420.variant

import com.bytedance.gradle.compat.base.AbsSigningConfig
import org.gradle.api.Project

class SigningConfigImpl(project: Project, origin: Any) :
    AbsSigningConfig<com.android.builder.model.SigningConfig>(
        project,
        origin
    ) {

    override val checkClazz: Class<com.android.builder.model.SigningConfig> get() =
        com.android.builder.model.SigningConfig::class.java

}

/*
 * Wraps an AGP BuildType and exposes its signing config as a compat SigningConfig built by
 * AGPFactory.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.api.ReadOnlyBuildType
import com.android.builder.model.BuildType
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.SigningConfig
import com.bytedance.gradle.compat.base.AbsBuildType
import org.gradle.api.Project

class BuildTypeImpl(project: Project, origin: Any) : AbsBuildType<BuildType>(project, origin) {

    override val signingConfig: SigningConfig? get() {
        return selectConfig()?.let { AGPFactory.newSigningConfig(project, it) }
    }

    /**
     * Only a ReadOnlyBuildType is read; any other BuildType gives null, and so does one without a
     * config, making signingConfig null too.
     */
    private fun selectConfig(): com.android.builder.model.SigningConfig?{
        return when (origin) {
            is ReadOnlyBuildType -> {
                return origin.signingConfig
            }
            else -> null
        }
    }

    override val checkClazz: Class<BuildType> get() {
        return BuildType::class.java
    }
}

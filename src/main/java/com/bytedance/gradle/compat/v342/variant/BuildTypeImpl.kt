/*
 * Binds the compat build-type wrapper to the builder model's BuildType interface; every other
 * behaviour comes from AbsBuildType.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.builder.model.BuildType
import com.bytedance.gradle.compat.base.AbsBuildType
import org.gradle.api.Project

class BuildTypeImpl(project: Project, origin: Any) : AbsBuildType<BuildType>(project, origin) {
    override val checkClazz: Class<BuildType> get() {
        return BuildType::class.java
    }
}

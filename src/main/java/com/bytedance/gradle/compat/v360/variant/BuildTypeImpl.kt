/*
 * Binds AbsBuildType to the builder model's BuildType interface; only the expected class is
 * defined here.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.builder.model.BuildType
import com.bytedance.gradle.compat.base.AbsBuildType
import org.gradle.api.Project

class BuildTypeImpl (project: Project, origin: Any) : AbsBuildType<BuildType>(project, origin) {
    override val checkClazz: Class<BuildType> get() {
        return BuildType::class.java
    }
}

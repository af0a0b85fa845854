/*
 * Binds the compat build-type base class to the builder model's BuildType interface; all behaviour
 * lives in AbsBuildType.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.builder.model.BuildType
import com.bytedance.gradle.compat.base.AbsBuildType
import org.gradle.api.Project

class BuildTypeImpl(project: Project, origin: Any) : AbsBuildType<BuildType>(project, origin) {

  override val checkClazz: Class<BuildType>
    get() = BuildType::class.java
}

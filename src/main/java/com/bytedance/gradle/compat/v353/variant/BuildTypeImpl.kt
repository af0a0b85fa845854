/*
 * Binds AbsBuildType to the plugin model's BuildType interface, leaving all behaviour to the base
 * class.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.builder.model.BuildType
import com.bytedance.gradle.compat.base.AbsBuildType
import org.gradle.api.Project

class BuildTypeImpl(project: Project, origin: Any) : AbsBuildType<BuildType>(project, origin) {
  override val checkClazz: Class<BuildType>
    get() = BuildType::class.java
}

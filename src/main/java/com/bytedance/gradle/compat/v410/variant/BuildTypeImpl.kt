/*
 * Wraps the plugin's BuildType model; AbsBuildType supplies the behaviour and this class only
 * names the expected type.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.builder.model.BuildType
import com.bytedance.gradle.compat.base.AbsBuildType
import org.gradle.api.Project

class BuildTypeImpl constructor(project: Project, origin: Any) : AbsBuildType<BuildType>(project, origin) {
  override val checkClazz: Class<BuildType>
    get() = BuildType::class.java
}

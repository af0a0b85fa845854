/*
 * Wraps the plugin's internal GlobalScope, exposing its dynamic-feature check, project and build
 * directory by reading them from origin on each call. The project returned here comes from the
 * wrapped scope, not from the constructor argument.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import org.gradle.api.Project
import java.io.File

class GlobalScopeImpl(project: Project, data: Any) : AbsGlobalScope<GlobalScope>(project, data) {
  override val checkClazz: Class<GlobalScope>
    get() = GlobalScope::class.java

  override fun hasDynamicFeatures(): Boolean {
    return origin.hasDynamicFeatures()
  }

  override val project: Project get() {
    return origin.project
  }

  override val buildDir: File get() {
    return origin.buildDir
  }
}

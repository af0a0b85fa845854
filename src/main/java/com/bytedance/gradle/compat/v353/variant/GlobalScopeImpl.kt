/*
 * Exposes the plugin's internal GlobalScope through AbsGlobalScope, forwarding the dynamic feature
 * check, the project and the build directory.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import java.io.File
import org.gradle.api.Project

class GlobalScopeImpl(project: Project, data: Any) : AbsGlobalScope<GlobalScope>(project, data) {
  override val checkClazz: Class<GlobalScope>
    get() = GlobalScope::class.java

  override fun hasDynamicFeatures(): Boolean {
    return origin.hasDynamicFeatures()
  }

  /**
   * Read from the wrapped scope, not from the project passed to the constructor.
   */
  override val project: Project get() {
    return origin.project
  }

  override val buildDir: File get() {
    return origin.buildDir
  }
}

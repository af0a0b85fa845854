/*
 * Wraps the plugin's internal BaseVariantData and is left open so the application and library
 * wrappers can narrow T. The global scope is reached through the variant's own scope and rewrapped
 * by AGPFactory on each read.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.base.AbsVariantData
import org.gradle.api.Project

open class BaseVariantDataImpl<T : BaseVariantData>(_project: Project, data: Any) :
    AbsVariantData<T>(_project, data) {
  /**
   * Unchecked cast: any subclass that keeps this getter reports BaseVariantData, not its narrower
   * T.
   */
  override val checkClazz: Class<T>
    get() = BaseVariantData::class.java as Class<T>

  override val globalScope: GlobalScope get() {
    return AGPFactory.newGlobalScope(_project, origin.scope.globalScope)
  }
}

/*
 * Wraps the plugin's internal variant data and builds a compat GlobalScope on each access, taken
 * from the variant scope's global scope.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.base.AbsVariantData
import org.gradle.api.Project

open class BaseVariantDataImpl<T : BaseVariantData>(_project: Project, data: Any) :
  AbsVariantData<T>(_project, data) {

  override val globalScope: GlobalScope get() {
    return AGPFactory.newGlobalScope(_project, (origin as BaseVariantData).scope.globalScope)
  }

  /**
   * Unchecked cast of BaseVariantData's class to Class<T>, so T itself is not checked here.
   */
  override val checkClazz: Class<T>
    get() = BaseVariantData::class.java as Class<T>
}

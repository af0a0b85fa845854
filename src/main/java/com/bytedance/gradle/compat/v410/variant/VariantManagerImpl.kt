/*
 * Gives compat access to the variant list held by AGP's VariantManager, which is read by
 * reflection from its field named "variants".
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.api.variant.impl.VariantImpl
import com.android.build.api.variant.impl.VariantPropertiesImpl
import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager
import com.bytedance.gradle.compat.util.reflectField
import org.gradle.api.Project

class VariantManagerImpl(
  project: Project,
  o: Any
) : AbsVariantManager<VariantManager<VariantImpl<VariantPropertiesImpl>, VariantPropertiesImpl>>(project, o) {
  /**
   * The unchecked cast is needed because a class literal cannot carry generic arguments.
   */
  override val checkClazz: Class<VariantManager<VariantImpl<VariantPropertiesImpl>, VariantPropertiesImpl>>
    get() = VariantManager::class.java as Class<VariantManager<VariantImpl<VariantPropertiesImpl>, VariantPropertiesImpl>>

  /**
   * Read again on each access, and the elements are returned untyped.
   */
  override val _variants: List<Any>
    get() = origin.reflectField(
      "variants",
      List::class.java
    ) as List<Any>
}

/*
 * Adapts a VariantManager and exposes its variants list by reading the field named variants
 * through reflection.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.api.variant.impl.VariantBuilderImpl
import com.android.build.api.variant.impl.VariantImpl
import com.android.build.gradle.internal.VariantManager
import com.bytedance.gradle.compat.base.AbsVariantManager
import com.bytedance.gradle.compat.util.reflectField
import org.gradle.api.Project

class VariantManagerImpl(project: Project, org: Any) :
    AbsVariantManager<VariantManager<VariantBuilderImpl, VariantImpl>>(project, org) {
    /**
     * A class literal carries no type arguments, so the raw class is cast unchecked to the
     * parameterized type.
     */
    override val checkClazz: Class<VariantManager<VariantBuilderImpl, VariantImpl>> get() =
        VariantManager::class.java as Class<VariantManager<VariantBuilderImpl, VariantImpl>>

    /**
     * The list's elements are not type-checked, and callers receive them only as Any.
     */
    override val _variants: List<Any>
        get() = origin.reflectField( "variants", List::class.java) as List<Any>
}

/*
 * Wraps AGP variant data and exposes its global scope as a compat GlobalScope built by AGPFactory.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.base.AbsVariantData
import org.gradle.api.Project

open class BaseVariantDataImpl<T: BaseVariantData?>(_project: Project, data: Any)
    : AbsVariantData<T>(_project, data) {
    override val checkClazz: Class<T> get() {
        // Unchecked cast, so subclasses keeping this override are checked against BaseVariantData
        // rather than T.
        return BaseVariantData::class.java as Class<T>
    }

    override val globalScope: GlobalScope get() {
        return AGPFactory.newGlobalScope(_project, (origin as BaseVariantData).globalScope)
    }
}

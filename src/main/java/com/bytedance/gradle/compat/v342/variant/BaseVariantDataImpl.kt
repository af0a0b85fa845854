/*
 * Open base for the application and library variant-data wrappers. It exposes the variant's global
 * scope through AGPFactory.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.base.AbsVariantData
import org.gradle.api.Project

open class BaseVariantDataImpl<T : BaseVariantData>(_project: Project, data: Any) :
    AbsVariantData<T>(_project, data) {
    override val checkClazz: Class<T> get() {
        // Unchecked cast: any subclass that does not override this reports BaseVariantData itself
        // as its class.
        return BaseVariantData::class.java as Class<T>
    }

    override val globalScope: GlobalScope get() {
        return AGPFactory.newGlobalScope(
            _project,
            (origin as BaseVariantData).scope.globalScope
        )
    }
}

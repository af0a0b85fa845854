/*
 * Generic wrapper for the plugin's internal BaseVariantData, with subclasses fixing T to
 * application or library variant data.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.base.AbsVariantData
import org.gradle.api.Project

open class BaseVariantDataImpl<T: BaseVariantData>(_project: Project, data: Any) : AbsVariantData<T>(_project, data) {


    /**
     * Unchecked cast that reports BaseVariantData whatever T is; subclasses can override it with a
     * narrower class.
     */
    override val checkClazz: Class<T> get() = BaseVariantData::class.java as Class<T>

    override val globalScope: GlobalScope get() {
        // Reaches the global scope through the variant's own scope and wraps it anew on each
        // access.
        val scope = (origin as BaseVariantData).scope.globalScope
        return AGPFactory.newGlobalScope(_project, scope)
    }
}

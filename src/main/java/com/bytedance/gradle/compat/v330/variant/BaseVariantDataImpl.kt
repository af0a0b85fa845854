/*
 * Base wrapper for internal variant data of any kind. The global scope is wrapped through
 * AGPFactory from origin.scope.globalScope, creating a new wrapper on each access.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.base.AbsVariantData
import org.gradle.api.Project

open class BaseVariantDataImpl<T : BaseVariantData>(_project: Project, data: Any) : AbsVariantData<T>(_project, data){
    /**
     * The class literal is Class<BaseVariantData>, so it is cast to Class<T>; subclasses that
     * narrow T may override it.
     */
    @Suppress("UNCHECKED_CAST")
    override val checkClazz: Class<T>
        get() = BaseVariantData::class.java as Class<T>

    override val globalScope: GlobalScope
        get() {
            return AGPFactory.newGlobalScope(_project, origin.scope.globalScope)
        }

}

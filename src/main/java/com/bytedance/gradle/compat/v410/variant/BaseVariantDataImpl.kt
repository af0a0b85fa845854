/*
 * Wraps any subclass of the plugin's BaseVariantData and exposes its global scope; subclasses
 * narrow the type parameter.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.base.AbsVariantData
import org.gradle.api.Project

open class BaseVariantDataImpl<T : BaseVariantData> constructor(_project: Project, data: Any) :
    AbsVariantData<T>(_project, data) {
    /**
     * This is an unchecked cast: the returned class is always BaseVariantData itself, even when T
     * is a subclass.
     */
    override val checkClazz: Class<T>
        get() = BaseVariantData::class.java as Class<T>

    /**
     * Each read asks AGPFactory for a new GlobalScope wrapper around the variant data's own scope.
     */
    override val globalScope: GlobalScope
        get() = AGPFactory.newGlobalScope(_project, origin.globalScope)

}

/*
 * Wraps the Android plugin's internal BaseVariantData and exposes its global scope as a compat
 * GlobalScope built through AGPFactory. Subclasses narrow T to the application or library data
 * types.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.base.AbsVariantData
import com.bytedance.gradle.compat.base.ObjectFactory
import org.gradle.api.Project

open class BaseVariantDataImpl<T : BaseVariantData>(_project: Project, data: Any) :
    AbsVariantData<T>(_project, data) {
    /**
     * Unchecked cast: the same BaseVariantData class is returned for any T unless a subclass
     * overrides it.
     */
    override val checkClazz: Class<T> get() {
        return BaseVariantData::class.java as Class<T>
    }

    override val globalScope: GlobalScope
        get() {
            // Reaches the global scope through the variant data's scope and calls the factory on
            // every read.
            return AGPFactory.newGlobalScope(
                _project,
                (origin as BaseVariantData).scope.globalScope
            )
        }
}

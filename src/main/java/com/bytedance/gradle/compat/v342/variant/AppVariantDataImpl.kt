/*
 * Wraps application variant data with BaseVariantDataImpl's behaviour. Because checkClazz defers
 * to the parent, the class it reports is BaseVariantData rather than ApplicationVariantData.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import org.gradle.api.Project

class AppVariantDataImpl(_project: Project, data: Any) :
    BaseVariantDataImpl<ApplicationVariantData>(_project, data),
    com.bytedance.gradle.compat.ApplicationVariantData {
    override val checkClazz: Class<ApplicationVariantData> get() {
        return super.checkClazz
    }

}

/*
 * Wraps AGP application variant data as compat ApplicationVariantData; everything comes from
 * BaseVariantDataImpl.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import org.gradle.api.Project

class AppVariantDataImpl(_project: Project, data: Any) : BaseVariantDataImpl<ApplicationVariantData>(_project, data),
    com.bytedance.gradle.compat.ApplicationVariantData {
    override val checkClazz: Class<ApplicationVariantData> get() {
        // Reuses the parent's value, which is BaseVariantData's class rather than
        // ApplicationVariantData's.
        return super.checkClazz
    }
}

/*
 * Wraps ApplicationVariantData so that it meets the shared ApplicationVariantData interface, with
 * all behaviour inherited from BaseVariantDataImpl.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import org.gradle.api.Project

class AppVariantDataImpl(_project: Project, data: Any) : BaseVariantDataImpl<ApplicationVariantData>(_project,data), com.bytedance.gradle.compat.ApplicationVariantData {
    /**
     * Returns the parent's value, BaseVariantData, not ApplicationVariantData.
     */
    override val checkClazz: Class<ApplicationVariantData> get() {
        return super.checkClazz
    }


}

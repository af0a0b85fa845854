/*
 * Specialises BaseVariantDataImpl for application variants so they also satisfy the shared
 * ApplicationVariantData interface.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import org.gradle.api.Project

class AppVariantDataImpl(_project: Project, data: Any) : BaseVariantDataImpl<ApplicationVariantData>(_project, data), com.bytedance.gradle.compat.ApplicationVariantData {

    /**
     * Keeps the base class's BaseVariantData as the checked class, not ApplicationVariantData.
     */
    override val checkClazz: Class<ApplicationVariantData> get() = super.checkClazz
}

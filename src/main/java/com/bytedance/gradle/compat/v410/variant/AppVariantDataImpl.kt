/*
 * Wraps the plugin's ApplicationVariantData and takes its global scope lookup from
 * BaseVariantDataImpl.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.variant.ApplicationVariantData
import org.gradle.api.Project

class AppVariantDataImpl constructor(_project: Project, data: Any) :
    BaseVariantDataImpl<ApplicationVariantData>(_project, data), com.bytedance.gradle.compat.ApplicationVariantData {

    /**
     * Keeps the parent's value, which is the BaseVariantData class cast to this type parameter.
     */
    override val checkClazz: Class<ApplicationVariantData>
        get() = super.checkClazz


}

/*
 * Exposes a resource-linking task through the shared AbsProcessResource interface, mainly to read
 * the extra aapt parameters from the task's aaptOptions field.
 */
package com.bytedance.gradle.compat.v400.tasks

import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.android.builder.internal.aapt.AaptOptions
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsProcessResource
import com.bytedance.gradle.compat.util.reflectField
import org.gradle.api.Task

class TaskProcessResourceImpl(data: Task, val scope: VariantScope) : AbsProcessResource<LinkApplicationAndroidResourcesTask>(data) {

    override val checkClazz: Class<LinkApplicationAndroidResourcesTask> get() {
        return LinkApplicationAndroidResourcesTask::class.java
    }

    private fun getOptions(): AaptOptions {
        // The field is read by reflection under the literal name aaptOptions.
        return origin.reflectField("aaptOptions", AaptOptions::class.java)
    }

    /**
     * Null additional parameters become an empty list, so callers never get null.
     */
    override fun getAdditionalParameters(): List<String> = getOptions().additionalParameters ?: emptyList()

}

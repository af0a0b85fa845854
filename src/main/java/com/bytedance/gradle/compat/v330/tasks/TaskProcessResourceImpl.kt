/*
 * Wraps LinkApplicationAndroidResourcesTask so callers can read the extra aapt command-line
 * parameters set in its AaptOptions.
 */
package com.bytedance.gradle.compat.v330.tasks

import com.android.build.gradle.internal.dsl.AaptOptions
import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsProcessResource
import org.gradle.api.Task

class TaskProcessResourceImpl(data: Task, val scope: VariantScope) :
    AbsProcessResource<LinkApplicationAndroidResourcesTask>(data) {
    override val checkClazz: Class<LinkApplicationAndroidResourcesTask>
        get() = LinkApplicationAndroidResourcesTask::class.java
    /**
     * Read from the task on every access rather than stored.
     */
    private val options: AaptOptions
        get() = origin.aaptOptions
    override fun getAdditionalParameters(): List<String>? = options.additionalParameters
}

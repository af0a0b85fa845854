/*
 * Adapts the plugin's LinkApplicationAndroidResourcesTask to AbsProcessResource, exposing the
 * extra aapt parameters held in the task's AaptOptions.
 */
package com.bytedance.gradle.compat.v312.tasks

import com.android.build.gradle.internal.dsl.AaptOptions
import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsProcessResource
import org.gradle.api.Task

class TaskProcessResourceImpl(data: Task, val scope: VariantScope) : AbsProcessResource<LinkApplicationAndroidResourcesTask>(data) {
    override val checkClazz: Class<LinkApplicationAndroidResourcesTask> get() = LinkApplicationAndroidResourcesTask::class.java
    /**
     * Read through on each access rather than cached, so it always reflects the task's current
     * options.
     */
    private val options: AaptOptions
        get() = origin.aaptOptions

    override fun getAdditionalParameters(): List<String>? {
        // Returns the list as the options hold it, which may be null as the signature allows.
        return options.additionalParameters
    }
}

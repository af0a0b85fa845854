/*
 * Adapts a LinkApplicationAndroidResourcesTask to AbsProcessResource, giving the extra aapt
 * command-line parameters set in the task's AaptOptions.
 */
package com.bytedance.gradle.compat.v342.tasks

import com.android.build.gradle.internal.dsl.AaptOptions
import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsProcessResource
import org.gradle.api.Task

class TaskProcessResourceImpl(task: Task, val scope: VariantScope) : AbsProcessResource<LinkApplicationAndroidResourcesTask>(task) {
    override val checkClazz: Class<LinkApplicationAndroidResourcesTask> get() {
        return LinkApplicationAndroidResourcesTask::class.java
    }

    /**
     * The options are read from the task each time the property is accessed and are not cached.
     */
    private val options: AaptOptions
        get() = origin.getAaptOptions()

    override fun getAdditionalParameters(): List<String> {
        return options.additionalParameters
    }

}

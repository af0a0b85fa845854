/*
 * Wraps the application resource linking task and exposes the extra aapt command-line parameters
 * from its AaptOptions, which are read by reflection from the task's aaptOptions field.
 */
package com.bytedance.gradle.compat.v353.tasks

import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.android.builder.internal.aapt.AaptOptions
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsProcessResource
import com.bytedance.gradle.compat.util.reflectField
import org.gradle.api.Task

internal class TaskProcessResourceImpl(data: Task, val scope: VariantScope) :
    AbsProcessResource<LinkApplicationAndroidResourcesTask>(data) {
    override val checkClazz: Class<LinkApplicationAndroidResourcesTask>
        get() = LinkApplicationAndroidResourcesTask::class.java

    // The task keeps its aapt options in a non-public field.
    private val options: AaptOptions
        get() = origin.reflectField("aaptOptions",
            AaptOptions::class.java
        )

    /**
     * options is read again by reflection on every call, so the value follows whatever the task's
     * field holds at that moment.
     */
    override fun getAdditionalParameters(): List<String>? = options.additionalParameters
}

/*
 * Exposes the extra aapt parameters of a resource-linking task by reading the task's aaptOptions
 * field through reflection.
 */
package com.bytedance.gradle.compat.v360.tasks

import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.android.builder.internal.aapt.AaptOptions
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsProcessResource
import com.bytedance.gradle.compat.util.reflectField
import org.gradle.api.Task

class TaskProcessResourceImpl(data: Task,val scope: VariantScope): AbsProcessResource<LinkApplicationAndroidResourcesTask>(data) {

    override val checkClazz: Class<LinkApplicationAndroidResourcesTask>
        get() = LinkApplicationAndroidResourcesTask::class.java

    override fun getAdditionalParameters(): List<String>? = options.additionalParameters

    private val options: AaptOptions
        get() = origin.reflectField("aaptOptions", AaptOptions::class.java)
}

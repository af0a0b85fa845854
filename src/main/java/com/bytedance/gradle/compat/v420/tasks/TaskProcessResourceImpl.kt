/*
 * Adapts an AGP LinkApplicationAndroidResourcesTask to the compat AbsProcessResource API, exposing
 * the extra aapt parameters configured on the wrapped task.
 */
package com.bytedance.gradle.compat.v420.tasks

import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.android.builder.internal.aapt.AaptOptions
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsProcessResource
import com.bytedance.gradle.compat.util.reflectField
import org.gradle.api.Task

class TaskProcessResourceImpl(data: Task, val scope: VariantScope) : AbsProcessResource<LinkApplicationAndroidResourcesTask>(data) {

    private val options
        get() = origin.reflectField("aaptOptions", AaptOptions::class.java)

    override val checkClazz: Class<LinkApplicationAndroidResourcesTask> get() {
        return LinkApplicationAndroidResourcesTask::class.java
    }
    override fun getAdditionalParameters(): List<String>? {
        // orNull gives null instead of throwing when the aaptAdditionalParameters property has no
        // value.
        return origin.aaptAdditionalParameters.orNull
    }
}

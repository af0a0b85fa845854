/*
 * Wraps the Android Gradle Plugin's resource-link task behind AbsProcessResource, so that callers
 * can read the extra parameters passed to aapt.
 */
package com.bytedance.gradle.compat.v410.tasks

import com.android.build.gradle.internal.res.LinkApplicationAndroidResourcesTask
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.tasks.AbsProcessResource
import org.gradle.api.Task

class TaskProcessResourceImpl constructor(data: Task, val scope: VariantScope) :
    AbsProcessResource<LinkApplicationAndroidResourcesTask>(data) {
    override val checkClazz: Class<LinkApplicationAndroidResourcesTask>
        get() = LinkApplicationAndroidResourcesTask::class.java

    /**
     * `orNull` returns null instead of throwing when the property holds no value.
     */
    override fun getAdditionalParameters(): MutableList<String>? = origin.aaptAdditionalParameters.orNull
}

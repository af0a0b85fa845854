/*
 * Finds a variant's minify task by trying three names in order: the Proguard minify name, then the
 * R8 minify name, then the older Proguard transform name. It returns the first task that exists,
 * or null when none does.
 */
package com.bytedance.gradle.compat.internal

import com.bytedance.gradle.compat.VariantScope
import org.gradle.api.Task

object VariantTasksUtil {
    fun minifyProguardOrR8Task(scope: VariantScope): Task? {
        val project = scope.globalScope.project
        val taskName = scope.computeTaskName("minify", "WithProguard")
        val proguardTask = project.tasks.findByName(taskName)
        if (proguardTask != null) {
            return proguardTask
        }
        val taskName2 = scope.computeTaskName("minify", "WithR8")
        val r8 = project.tasks.findByName(taskName2)
        if (r8 != null) {
            return r8
        }
        val taskName3 = scope.getTaskName("transformClassesAndResourcesWithProguardFor")
        return project.tasks.findByName(taskName3)
    }
}

package com.bytedance.gradle.compat

import org.gradle.api.Task

interface VariantTasks {
    /**
     * Return type is non-null, so implementations must always supply a task.
     */
    fun getMinifyProguardOrR8Task(): Task
}

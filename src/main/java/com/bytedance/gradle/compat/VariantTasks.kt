package com.bytedance.gradle.compat

import org.gradle.api.Task

interface VariantTasks {
    /**
     * Null when the variant has no minify task.
     */
    fun getMinifyProguardOrR8Task(): Task?
}

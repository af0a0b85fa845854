/*
 * Project-wide scope: the project, its build directory and whether it has dynamic features.
 */
package com.bytedance.gradle.compat

import java.io.File
import org.gradle.api.Project

interface GlobalScope : CompatObj {
    val project: Project
    val buildDir: File
    fun hasDynamicFeatures(): Boolean
}

/*
 * Wraps the internal GlobalScope for the shared AbsGlobalScope API, reading the project and build
 * directory from it on each access.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import java.io.File
import org.gradle.api.Project

class GlobalScopeImpl(project: Project, data: Any) : AbsGlobalScope<GlobalScope>(
    project, data) {
    override val checkClazz: Class<GlobalScope>
        get() = GlobalScope::class.java
    override fun hasDynamicFeatures(): Boolean = TODO("not implement")

    override val project: Project
        get() = origin.project

    override val buildDir: File
        get() = origin.buildDir
}

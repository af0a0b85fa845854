/*
 * Adapts the internal GlobalScope to AbsGlobalScope. Each call forwards the dynamic-feature check,
 * the project and the build directory to the wrapped scope.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import java.io.File
import org.gradle.api.Project

class GlobalScopeImpl(project: Project, data: Any) : AbsGlobalScope<GlobalScope>(project, data) {
    override val checkClazz: Class<GlobalScope> get() {
        return GlobalScope::class.java
    }

    override fun hasDynamicFeatures(): Boolean {
        return (origin as GlobalScope).hasDynamicFeatures()
    }

    /**
     * Returns the project that the wrapped scope holds, not the one passed to the constructor.
     */
    override val project: Project
        get() = origin.project
    override val buildDir: File
        get() = origin.buildDir
}

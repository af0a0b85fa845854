/*
 * Exposes the plugin's internal GlobalScope through the compat API. Dynamic-feature checks, the
 * project and the build directory are all passed straight through to the wrapped scope.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import java.io.File
import org.gradle.api.Project

class GlobalScopeImpl(project: Project, data: Any) :
    AbsGlobalScope<GlobalScope>(project, data) {

    override val checkClazz: Class<GlobalScope> get() {
        return GlobalScope::class.java
    }

    override fun hasDynamicFeatures(): Boolean {
        return origin.hasDynamicFeatures()
    }

    /**
     * Returns the project that the wrapped scope holds, not the one passed to the constructor.
     */
    override val project: Project get() {
        return origin.project
    }

    override val buildDir: File get() {
        return origin.buildDir
    }

}

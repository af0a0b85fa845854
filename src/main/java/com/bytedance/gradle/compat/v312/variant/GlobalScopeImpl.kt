/*
 * Wraps the plugin's internal GlobalScope. The project and build directory are taken from the
 * wrapped scope, not from the project passed to the constructor. Each value is read again on every
 * access.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import org.gradle.api.Project
import java.io.File

class GlobalScopeImpl(project: Project, data: Any) : AbsGlobalScope<GlobalScope>(project, data) {
    override val checkClazz: Class<GlobalScope> get() = GlobalScope::class.java

    override val project: Project get() {
        return origin.project
    }

    override val buildDir: File get() {
        return origin.buildDir
    }

    override fun hasDynamicFeatures(): Boolean {
        TODO("not implement")
    }

}

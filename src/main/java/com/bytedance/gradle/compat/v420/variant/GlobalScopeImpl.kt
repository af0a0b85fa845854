/*
 * Wraps AGP's GlobalScope, reading its project reflectively and delegating the dynamic-feature
 * check.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import com.bytedance.gradle.compat.util.reflectField
import java.io.File
import org.gradle.api.Project

class GlobalScopeImpl(project: Project, data: Any)
    : AbsGlobalScope<GlobalScope>(project, data) {

    override val project: Project get() {
        // Read on every access from the scope's field named project through reflectField, not
        // taken from the constructor argument.
        return origin.reflectField("project", Project::class.java)
    }

    override val checkClazz: Class<GlobalScope> get() {
        return GlobalScope::class.java
    }

    override val buildDir: File get() {
        // Comes from the reflected project above.
        return project.buildDir
    }
    override fun hasDynamicFeatures(): Boolean {
        return origin.hasDynamicFeatures()
    }
}

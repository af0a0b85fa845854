package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import com.bytedance.gradle.compat.util.reflectField
import java.io.File
import org.gradle.api.Project

class GlobalScopeImpl(project: Project, data: Any)
    : AbsGlobalScope<GlobalScope>(project, data) {

    override fun getProject(): Project {
        // Read from the field named "project" by reflection; the lookup fails if GlobalScope has
        // no such field.
        return reflectField(origin, "project", Project::class.java)
    }

    override fun getCheckClazz(): Class<GlobalScope> {
        return GlobalScope::class.java
    }

    override fun getBuildDir(): File {
        return project.buildDir
    }
    /**
     * Passed straight through to the wrapped GlobalScope.
     */
    override fun hasDynamicFeatures(): Boolean {
        return origin.hasDynamicFeatures()
    }
}

package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import java.io.File
import org.gradle.api.Project

class GlobalScopeImpl(project: Project, data: Any) :
    AbsGlobalScope<GlobalScope>(project, data) {

    override fun getCheckClazz(): Class<GlobalScope> {
        return GlobalScope::class.java
    }

    override fun hasDynamicFeatures(): Boolean {
        return origin.hasDynamicFeatures()
    }

    /**
     * This returns the project held by the AGP global scope, not the one passed to the
     * constructor.
     */
    override fun getProject(): Project {
        return origin.project
    }

    override fun getBuildDir(): File {
        return origin.buildDir
    }

}

package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.scope.GlobalScope
import com.bytedance.gradle.compat.base.AbsGlobalScope
import org.gradle.api.Project
import java.io.File

/**
 * The project and the build dir are read from the wrapped GlobalScope on every call.
 */
class GlobalScopeImpl(project: Project, data: Any) : AbsGlobalScope<GlobalScope>(project, data) {
    override fun getCheckClazz(): Class<GlobalScope> = GlobalScope::class.java

    override fun getProject(): Project {
        return origin.project
    }

    override fun getBuildDir(): File {
        return origin.buildDir
    }

    override fun hasDynamicFeatures(): Boolean {
        TODO("not implement")
    }

}

package com.bytedance.gradle.compat.base

import com.android.build.gradle.internal.scope.MutableTaskContainer
import com.bytedance.gradle.compat.VariantDependencies
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.internal.VariantTasksUtil
import org.gradle.api.Project
import org.gradle.api.Task

/**
 * Partial VariantScope base. Task names come from computeTaskName and the minify task from
 * VariantTasksUtil. The task container and variant dependencies throw NotImplementedError unless a
 * subclass overrides them.
 */
abstract class AbsVariantScope<T>(val project: Project, originObj: Any) : CompatAble<T>(originObj),
    VariantScope {

    override fun getTaskName(prefix: String): String {
        // The single-argument form passes an empty suffix, so it matches getTaskName(prefix, "").
        return computeTaskName(prefix, "")
    }

    override fun getTaskName(prefix: String, suffix: String): String {
        return computeTaskName(prefix, suffix)
    }

    override fun getTaskContainer(): MutableTaskContainer {
            TODO("not implement")
        }

    /**
     * May return null, so callers must handle a variant that has no such task.
     */
    override fun getMinifyProguardOrR8Task(): Task? {
            return VariantTasksUtil.minifyProguardOrR8Task(this)
        }
    override fun getVariantDependencies(): VariantDependencies {
            TODO("Not yet implemented")
        }
}

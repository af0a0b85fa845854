package com.bytedance.gradle.compat

import com.android.build.gradle.internal.scope.MutableTaskContainer

interface VariantDes : CompatObj, DeprecatedVariantDes {

    /**
     * Either part may be null; the returned name never is.
     */
    fun computeTaskName(prefix: String?, suffix: String?): String
    val name: String
    fun getTaskContainer(): MutableTaskContainer

}

package com.bytedance.gradle.compat

import com.android.build.gradle.internal.scope.MutableTaskContainer

interface VariantDes : CompatObj, DeprecatedVariantDes {

    /**
     * prefix, then the variant name, then suffix.
     */
    fun computeTaskName(prefix: String, suffix: String): String
    val name: String
    fun getTaskContainer(): MutableTaskContainer

}

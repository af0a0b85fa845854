/*
 * Supplies member-extension conversions from AGP types to compat types: a variant to its compat
 * variant, and a transform context to its task.
 */
package com.bytedance.gradle.compat.extension

import com.android.build.api.transform.Context
import com.bytedance.gradle.compat.BaseVariant

import org.gradle.api.Task

interface AgpCompatExtension {

    val com.android.build.gradle.api.BaseVariant.compatVariant: BaseVariant

    val Context.task: Task
}

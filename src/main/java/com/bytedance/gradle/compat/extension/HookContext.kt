/*
 * A transform Context that can report its owning Task directly.
 */
package com.bytedance.gradle.compat.extension

import com.android.build.api.transform.Context

import org.gradle.api.Task

interface HookContext : Context {
    fun getHookTask(): Task
}

/*
 * Configures a task of type T through configure.
 */
package com.bytedance.gradle.compat.advance

import org.gradle.api.Task

interface TaskConfigAction<T : Task> {
    fun configure(task: T)
}

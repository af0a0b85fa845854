/*
 * Supplies a task's name and its class, typed by T.
 */
package com.bytedance.gradle.compat.advance

import org.gradle.api.Task

interface TaskInformation<T : Task> {
    fun getName(): String
    fun getType(): Class<T>
}

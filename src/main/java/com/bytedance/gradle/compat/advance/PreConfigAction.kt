/*
 * Hook that receives a task's name through preConfigure.
 */
package com.bytedance.gradle.compat.advance

interface PreConfigAction {
    fun preConfigure(taskName: String)
}

/*
 * Abstract base that hands the given Gradle task to CompatAble and implements TaskProcessResource.
 */
package com.bytedance.gradle.compat.tasks

import com.bytedance.gradle.compat.advance.TaskProcessResource
import com.bytedance.gradle.compat.base.CompatAble
import org.gradle.api.Task

abstract class AbsProcessResource<T>(val task: Task) : CompatAble<T>(task), TaskProcessResource

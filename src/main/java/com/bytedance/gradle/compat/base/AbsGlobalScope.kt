/*
 * Base for global-scope wrappers; keeps the Gradle project as _project alongside the wrapped
 * origin.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.GlobalScope
import org.gradle.api.Project

abstract class AbsGlobalScope<T> (val _project: Project, originObj: Any) : CompatAble<T>(originObj), GlobalScope

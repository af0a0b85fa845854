/*
 * Adds nothing beyond passing the wrapped object to CompatAble; the project parameter is not
 * stored.
 */
package com.bytedance.gradle.compat.base

import org.gradle.api.Project

abstract class AbsNdkConfig<T>(project: Project, originObj: Any) : CompatAble<T>(originObj) {
}

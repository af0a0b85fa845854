/*
 * Marks an APK variant wrapper as an application variant without adding members.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.ApplicationVariant
import org.gradle.api.Project

abstract class AbsAppVariant<T>(project: Project, origin: Any) : AbsApkVariant<T>(project, origin), ApplicationVariant

/*
 * Abstract APK variant base: hands project and origin to AbsBaseVariant and adds the ApkVariant
 * interface, with no members of its own.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.ApkVariant
import org.gradle.api.Project

abstract class AbsApkVariant<T>(project: Project, origin: Any) : AbsBaseVariant<T>(project, origin), ApkVariant

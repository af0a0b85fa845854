/*
 * Adds the TestVariant interface on top of the APK variant base; delegate recasts the origin
 * object to the plugin's TestVariant on each read.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.TestVariant
import org.gradle.api.Project

abstract class AbsTestVariant<T>(project: Project, origin: Any) : AbsApkVariant<T>(project, origin),
    TestVariant {
    private val delegate: com.android.build.gradle.api.TestVariant
        get() {
            return origin as com.android.build.gradle.api.TestVariant
        }


}

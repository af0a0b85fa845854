/*
 * Holds the host application's identity, version, channel and build flags as immutable values. The
 * three trailing strings default to empty.
 */
package com.bytedance.pumbaa.base

import android.app.Application

data class AppInfo(
    val application: Application,
    val appId: Int,
    val appVersionCode: Long,
    val appVersion: String,
    val channel: String,
    val isDebug: Boolean,
    val isFirstLaunch: Boolean,
    val releaseBuild: String = "",
    val networkEnv: String = "",
    val networkLane: String = ""
)

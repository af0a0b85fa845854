/*
 * Holds lazily invoked suppliers for the device id, the app info and an optional top-activity
 * Context.
 */
package com.bytedance.privacy.debug

import android.content.Context
import com.jalnemex.debug.APPInfo

data class ComplianceDebugConfig(
    val deviceId: () -> String,
    val appInfo: () -> APPInfo,
    val topActivityContextProvider: (() -> Context)? = null,
)

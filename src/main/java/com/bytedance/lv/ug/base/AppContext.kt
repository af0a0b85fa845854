package com.bytedance.lv.ug.base

import android.app.Application

/**
 * Wraps the host Application so the SDK config can carry it as one value.
 */
data class AppContext(
    val app: Application
)

package com.bytedance.pumbaa.common.business

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

/**
 * Whether the process is in the foreground: first the launch guess, then the process importance
 * that the system reports.
 */
internal object ForegroundHolder {

    @Volatile
    var isForeground: Boolean = false
        private set

    fun setLocalForeground(foreground: Boolean) {
        isForeground = foreground
    }

    fun init(application: Application, launchFromUser: Boolean) {
        val am = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val me = am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }
        isForeground = me?.let {
            it.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: launchFromUser
    }
}

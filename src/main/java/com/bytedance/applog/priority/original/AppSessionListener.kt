package com.bytedance.applog.priority.original

/**
 * Told when the current app session changes.
 */
interface AppSessionListener {
    fun onSessionChanged(currentForeground: Boolean, currentSessionId: String, lastSessionId: String?)
}

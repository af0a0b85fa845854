/*
 * Implements ISlardarInject by forwarding both reportException overloads to EnsureReporter with
 * their arguments unchanged. Null throwables, messages and data maps are passed straight through.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.crash.upload.EnsureReporter
import com.bytedance.privacy.basics.ISlardarInject

class SlardarInject(): ISlardarInject {

    override fun reportException(t: Throwable?, message: String?, isCore: Boolean) {
        EnsureReporter.reportException(t, message, isCore)
    }

    override fun reportException(
        t: Throwable?,
        message: String?,
        isCore: Boolean,
        data: MutableMap<String, String>?,
        logType: String
    ) {
        EnsureReporter.reportException(t, message, isCore, data, logType)
    }

}

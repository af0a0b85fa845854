package com.bytedance.lvpro.ttp

import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.privacy.basics.ILogInject

/**
 * Hands the privacy SDKs' log lines to the native log through ByteInfoLogger.
 */
class LogInject : ILogInject {

    override fun d(tag: String, msg: String) {
        ByteInfoLogger.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        ByteInfoLogger.i(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        ByteInfoLogger.e(tag, msg)
    }

    override fun e(tag: String, msg: String, throwable: Throwable) {
        ByteInfoLogger.e(tag, msg, throwable)
    }
}

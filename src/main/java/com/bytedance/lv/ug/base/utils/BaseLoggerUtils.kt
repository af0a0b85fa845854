/*
 * Forwards log calls to the SDK config's log handler, with each tag prefixed by the module tag. If
 * the config or its handler is null, the message is dropped without error.
 */
package com.bytedance.lv.ug.base.utils

import com.bytedance.lv.ug.base.UGSdkImpl

abstract class BaseLoggerUtils(val moduleTag: String) {
    private fun appendTag(tag: String): String {
        return "${moduleTag}_$tag"
    }

    fun d(tag: String, msg: String) {
        UGSdkImpl.config?.logHandler?.d(appendTag(tag), msg)
    }

    /**
     * A null message is sent as an empty string, and the throwable is optional.
     */
    fun e(tag: String, msg: String?, tr: Throwable? = null) {
        UGSdkImpl.config?.logHandler?.e(appendTag(tag), msg ?: "", tr)
    }

    fun w(tag: String, msg: String) {
        UGSdkImpl.config?.logHandler?.w(appendTag(tag), msg)
    }

    fun i(tag: String, msg: String) {
        UGSdkImpl.config?.logHandler?.i(appendTag(tag), msg)
    }

    fun v(tag: String, msg: String) {
        UGSdkImpl.config?.logHandler?.v(appendTag(tag), msg)
    }
}

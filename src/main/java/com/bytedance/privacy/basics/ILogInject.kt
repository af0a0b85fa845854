package com.bytedance.privacy.basics

/**
 * The host's logger, handed to each SDK through its config.
 */
interface ILogInject {
    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun e(tag: String, msg: String)

    fun e(tag: String, msg: String, throwable: Throwable)
}

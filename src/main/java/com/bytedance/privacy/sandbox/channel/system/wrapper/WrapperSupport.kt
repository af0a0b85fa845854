/*
 * Provides the shared call wrapper and the two log helpers used by the other wrappers. Each log
 * helper sends its message to SandboxManager.config's logger when a config is set and to
 * android.util.Log otherwise.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.util.Log
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

// Runs a wrapped call, logging its start, success or failure, and rethrows any failure.
internal inline fun <T> executeWrapperCall(
    tag: String,
    methodName: String,
    arguments: String,
    block: () -> T
): T {
    logWrapperDebug(
        tag,
        "call method=$methodName, $arguments, enableWrapper=${SystemApiManager.enableSystemApi2}"
    )
    // runCatching catches any Throwable from the block, including BPEAException, and getOrThrow
    // rethrows that same throwable after it is logged, so callers still receive it.
    return runCatching(block)
        .onSuccess {
            logWrapperDebug(tag, "success method=$methodName")
        }
        .onFailure {
            logWrapperError(tag, "failed method=$methodName, $arguments", it)
        }
        .getOrThrow()
}

internal fun logWrapperDebug(tag: String, message: String) {
    // The config is read on every call, so a config set later is picked up by the next log line.
    val config = SandboxManager.config
    if (config == null) {
        Log.d(tag, message)
        return
    }
    config.log.d(tag, message)
}

internal fun logWrapperError(tag: String, message: String, throwable: Throwable) {
    val config = SandboxManager.config
    if (config == null) {
        Log.e(tag, message, throwable)
        return
    }
    config.log.e(tag, message, throwable)
}

/*
 * Routes every screen-capture request for a SurfaceView, Surface or Window, with or without a
 * source rectangle, down one of two paths chosen by SystemApiManager.enableSystemApi2. When the
 * flag is on, the call and its Cert go to PixelCopyEntry; when off, a private helper passes a
 * fixed token to a hook object and then, unless the hook intercepts, to
 * android.view.PixelCopy.request. Each public overload logs the call, its route and its outcome
 * under TAG, and rethrows any failure to the caller. Nothing is cached between calls, so the flag
 * is read fresh on every request.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.view.Surface
import android.view.SurfaceView
import android.view.Window
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.screen.shot.PixelCopyEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

/**
 * 截屏 API
 */
object PixelCopy {
    /**
     * Log tag shared by all debug and error lines, so one filter shows the route and outcome of
     * every request.
     */
    private const val TAG = "Sandbox_LOG-PixelCopyWrapper"


    /**
     * Captures a whole SurfaceView into dest; the result comes back later through listener on
     * listenerThread, as android.view.PixelCopy is asynchronous. The log text records only whether
     * a cert was given, never the cert itself.
     */
    @Throws(BPEAException::class)
    fun request(
        source: SurfaceView,
        dest: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        listenerThread: Handler,
        cert: Cert?,
    ) {

        "hasCert=${cert != null}".let { argsLog ->
            logWrapperDebug(
                TAG, "call method=request(surfaceView), $argsLog, enableWrapper=${SystemApiManager.enableSystemApi2}"
            )

            // Wraps both routes so any throwable is logged with the argument summary before
            // getOrThrow rethrows it unchanged; callers therefore still see the original
            // BPEAException or platform exception, not a wrapped one.
            runCatching {
                // Read on each call, so toggling the flag in SystemApiManager switches the route
                // for the next request without re-creating anything here.
                if (SystemApiManager.enableSystemApi2) {
                    logWrapperDebug(
                        TAG, "route=screenShotWrapper, method=request(surfaceView)"
                    )

                    // Only this route receives cert; a null cert is passed through as is, and any
                    // check on it happens inside PixelCopyEntry.
                    PixelCopyEntry.request(
                        source, dest, listener, listenerThread, cert
                    )
                } else {
                    logWrapperDebug(
                        TAG, "route=systemNative, method=request(surfaceView)"
                    )

                    // This route drops cert entirely and hands the hook a fixed token string in
                    // its place, so a caller's cert has no effect while the flag is off.
                    com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
                        source, dest, listener, listenerThread,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhu21RR5V6dosY="
                    )
                }
            }.onSuccess {
                // Success here means the request was handed off without throwing, not that the
                // pixels were copied; the copy result arrives only through listener.
                logWrapperDebug(
                    TAG, "success method=request(surfaceView)"
                )
            }.onFailure { e ->
                logWrapperError(
                    TAG, "failed method=request(surfaceView), $argsLog", e
                )
            }.getOrThrow()
        }

    }

    /**
     * Same flow as the whole-view overload, plus srcRect; per the platform API a null srcRect
     * copies the entire source, and the log records only whether one was given.
     */
    @Throws(BPEAException::class)
    fun request(
        source: SurfaceView,
        srcRect: Rect?,
        dest: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        listenerThread: Handler,
        cert: Cert?,
    ) {
        "hasSrcRect=${srcRect != null}, hasCert=${cert != null}".let { argsLog ->
            logWrapperDebug(
                TAG,
                "call method=request(surfaceView,srcRect), $argsLog, enableWrapper=${SystemApiManager.enableSystemApi2}"
            )

            // Failures from either branch are logged with both hasSrcRect and hasCert before being
            // rethrown.
            runCatching {
                if (SystemApiManager.enableSystemApi2) {
                    logWrapperDebug(
                        TAG, "route=screenShotWrapper, method=request(surfaceView,srcRect)"
                    )

                    // srcRect is forwarded unchanged, including null, in the same position as the
                    // platform overload expects.
                    PixelCopyEntry.request(
                        source, srcRect, dest, listener, listenerThread, cert
                    )
                } else {
                    logWrapperDebug(
                        TAG, "route=systemNative, method=request(surfaceView,srcRect)"
                    )

                    // Resolves to the Rect-taking SurfaceView helper by argument types; as on the
                    // other overloads, cert is not forwarded.
                    com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
                        source, srcRect, dest, listener, listenerThread,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhu21RR5V6dosY="
                    )
                }
            }.onSuccess {
                // Logged once the call returns; an intercepted native request also reaches this
                // line, since interception returns normally.
                logWrapperDebug(
                    TAG, "success method=request(surfaceView,srcRect)"
                )
            }.onFailure { e ->
                logWrapperError(
                    TAG, "failed method=request(surfaceView,srcRect), $argsLog", e
                )
            }.getOrThrow()
        }

    }

    /**
     * Surface variant: the source is a raw Surface rather than a view, so there is no view or
     * window for the entry or platform to resolve it from.
     */
    @Throws(BPEAException::class)
    fun request(
        source: Surface,
        dest: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        listenerThread: Handler,
        cert: Cert?,
    ) {
        "hasCert=${cert != null}".let { argsLog ->
            logWrapperDebug(
                TAG, "call method=request(surface), $argsLog, enableWrapper=${SystemApiManager.enableSystemApi2}"
            )

            // Any exception, including one thrown by the platform call for an invalid surface or
            // bitmap, is logged and then rethrown by getOrThrow.
            runCatching {
                if (SystemApiManager.enableSystemApi2) {
                    logWrapperDebug(
                        TAG, "route=screenShotWrapper, method=request(surface)"
                    )

                    // Kotlin picks PixelCopyEntry's Surface overload from the static type of
                    // source.
                    PixelCopyEntry.request(
                        source, dest, listener, listenerThread, cert
                    )
                } else {
                    logWrapperDebug(
                        TAG, "route=systemNative, method=request(surface)"
                    )

                    // Picks the Surface helper without a rect; the token string is identical
                    // across all six public methods.
                    com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
                        source, dest, listener, listenerThread,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhu21RR5V6dosY="
                    )
                }
            }.onSuccess {
                logWrapperDebug(
                    TAG, "success method=request(surface)"
                )
            }.onFailure { e ->
                logWrapperError(
                    TAG, "failed method=request(surface), $argsLog", e
                )
            }.getOrThrow()
        }

    }

    /**
     * Surface plus optional source rectangle; dispatch and logging follow the same order as every
     * other overload: call log, route log, request, then success or failure log.
     */
    @Throws(BPEAException::class)
    fun request(
        source: Surface,
        srcRect: Rect?,
        dest: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        listenerThread: Handler,
        cert: Cert?,
    ) {
        "hasSrcRect=${srcRect != null}, hasCert=${cert != null}".let { argsLog ->
            logWrapperDebug(
                TAG,
                "call method=request(surface,srcRect), $argsLog, enableWrapper=${SystemApiManager.enableSystemApi2}"
            )

            runCatching {
                if (SystemApiManager.enableSystemApi2) {
                    logWrapperDebug(
                        TAG, "route=screenShotWrapper, method=request(surface,srcRect)"
                    )

                    // Forwards srcRect and cert together; argument order here is source, rect,
                    // bitmap, listener, handler, cert.
                    PixelCopyEntry.request(
                        source, srcRect, dest, listener, listenerThread, cert
                    )
                } else {
                    logWrapperDebug(
                        TAG, "route=systemNative, method=request(surface,srcRect)"
                    )

                    // The native helper takes the token last, after the handler, matching every
                    // helper below.
                    com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
                        source, srcRect, dest, listener, listenerThread,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhu21RR5V6dosY="
                    )
                }
            }.onSuccess {
                logWrapperDebug(
                    TAG, "success method=request(surface,srcRect)"
                )
            }.onFailure { e ->
                logWrapperError(
                    TAG, "failed method=request(surface,srcRect), $argsLog", e
                )
            }.getOrThrow()
        }

    }

    /**
     * Window variant, capturing the window's content into dest.
     */
    @Throws(BPEAException::class)
    fun request(
        source: Window,
        dest: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        listenerThread: Handler,
        cert: Cert?,
    ) {
        "hasCert=${cert != null}".let { argsLog ->
            logWrapperDebug(
                TAG, "call method=request(window), $argsLog, enableWrapper=${SystemApiManager.enableSystemApi2}"
            )

            // The same runCatching, onSuccess, onFailure, getOrThrow chain as the other overloads,
            // so the error log always precedes the rethrow.
            runCatching {
                if (SystemApiManager.enableSystemApi2) {
                    logWrapperDebug(
                        TAG, "route=screenShotWrapper, method=request(window)"
                    )

                    PixelCopyEntry.request(
                        source, dest, listener, listenerThread, cert
                    )
                } else {
                    logWrapperDebug(
                        TAG, "route=systemNative, method=request(window)"
                    )

                    // Selects the Window helper by type; cert is unused on this path.
                    com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
                        source, dest, listener, listenerThread,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhu21RR5V6dosY="
                    )
                }
            }.onSuccess {
                logWrapperDebug(
                    TAG, "success method=request(window)"
                )
            }.onFailure { e ->
                logWrapperError(
                    TAG, "failed method=request(window), $argsLog", e
                )
            }.getOrThrow()
        }

    }

    /**
     * Window with optional source rectangle, the sixth of the public overloads, each of which
     * differs only in source type, rect presence and log labels.
     */
    @Throws(BPEAException::class)
    fun request(
        source: Window,
        srcRect: Rect?,
        dest: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        listenerThread: Handler,
        cert: Cert?,
    ) {
        "hasSrcRect=${srcRect != null}, hasCert=${cert != null}".let { argsLog ->
            logWrapperDebug(
                TAG,
                "call method=request(window,srcRect), $argsLog, enableWrapper=${SystemApiManager.enableSystemApi2}"
            )

            // Log labels include the overload shape, for example request(window,srcRect), so log
            // lines can be told apart across the six public methods.
            runCatching {
                if (SystemApiManager.enableSystemApi2) {
                    logWrapperDebug(
                        TAG, "route=screenShotWrapper, method=request(window,srcRect)"
                    )

                    PixelCopyEntry.request(
                        source, srcRect, dest, listener, listenerThread, cert
                    )
                } else {
                    logWrapperDebug(
                        TAG, "route=systemNative, method=request(window,srcRect)"
                    )

                    // Falls through to the Window-plus-Rect helper, which passes rect on to the
                    // platform call, null included.
                    com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
                        source, srcRect, dest, listener, listenerThread,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhu21RR5V6dosY="
                    )
                }
            }.onSuccess {
                logWrapperDebug(
                    TAG, "success method=request(window,srcRect)"
                )
            }.onFailure { e ->
                logWrapperError(
                    TAG, "failed method=request(window,srcRect), $argsLog", e
                )
            }.getOrThrow()
        }

    }

    // Hooked system call: Helios may intercept the request before it reaches the platform API.
    @Throws(BPEAException::class)
    private fun com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
        surface: Surface,
        bitmap: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        handler: Handler,
        token: String,
    ) {
        // A new hook object is created on every call; no hook state is kept in this singleton
        // between requests.
        val hook = HeliosApiHook()
        // Arguments are packed in the same order as the platform overload's parameters so the hook
        // sees them as the real call would receive them.
        val args = arrayOf<Any?>(surface, bitmap, listener, handler)
        // The second argument is the JVM method descriptor of the exact platform overload being
        // wrapped; it must change if the overload's parameter types change.
        val info = ExtraInfo(
            false,
            "(Landroid/view/Surface;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V",
            token
        )
        // preInvoke runs before the platform call; if its result reports an intercept, the real
        // capture is skipped entirely and the listener is never invoked by the platform.
        if (hook.preInvoke(2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, "void", info).isIntercept) {
            // On the intercept path postInvoke is still called so the hook sees both ends of the
            // call, with a final argument of false here.
            hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, false)
            return
        }
        // Reached only when not intercepted; if this throws, the postInvoke below is skipped and
        // the exception propagates to the public method's runCatching.
        android.view.PixelCopy.request(surface, bitmap, listener, handler)
        // Called with a final argument of true only after the platform request returned normally.
        hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, true)
    }

    @Throws(BPEAException::class)
    private fun com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
        surface: Surface,
        rect: Rect?,
        bitmap: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        handler: Handler,
        token: String,
    ) {
        val hook = HeliosApiHook()
        // rect may be null, which is why the array is typed Any?; it is stored in second position
        // to mirror the platform signature.
        val args = arrayOf<Any?>(surface, rect, bitmap, listener, handler)
        val info = ExtraInfo(
            false,
            "(Landroid/view/Surface;Landroid/graphics/Rect;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V",
            token
        )
        // Same intercept check and numeric identifier as the other helpers, with this overload's
        // descriptor in info.
        if (hook.preInvoke(2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, "void", info).isIntercept) {
            hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, false)
            return
        }
        // Platform overload taking a nullable Rect; on the intercepted path above this line is
        // never run.
        android.view.PixelCopy.request(surface, rect, bitmap, listener, handler)
        hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, true)
    }

    @Throws(BPEAException::class)
    private fun com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
        view: SurfaceView,
        bitmap: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        handler: Handler,
        token: String,
    ) {
        val hook = HeliosApiHook()
        // SurfaceView helper: identical pre/post sequence, differing only in the argument types
        // and descriptor.
        val args = arrayOf<Any?>(view, bitmap, listener, handler)
        val info = ExtraInfo(
            false,
            "(Landroid/view/SurfaceView;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V",
            token
        )
        // An intercept returns early without calling the platform, after the same postInvoke with
        // false.
        if (hook.preInvoke(2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, "void", info).isIntercept) {
            hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, false)
            return
        }
        // The platform call is placed between preInvoke and postInvoke so the hook brackets
        // exactly one real request.
        android.view.PixelCopy.request(view, bitmap, listener, handler)
        hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, true)
    }

    @Throws(BPEAException::class)
    private fun com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
        view: SurfaceView,
        rect: Rect?,
        bitmap: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        handler: Handler,
        token: String,
    ) {
        val hook = HeliosApiHook()
        // Array holds view, rect, bitmap, listener, handler in the order of the descriptor below.
        val args = arrayOf<Any?>(view, rect, bitmap, listener, handler)
        val info = ExtraInfo(
            false,
            "(Landroid/view/SurfaceView;Landroid/graphics/Rect;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V",
            token
        )
        if (hook.preInvoke(2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, "void", info).isIntercept) {
            hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, false)
            return
        }
        // Runs the real SurfaceView-with-rect request only when preInvoke did not intercept.
        android.view.PixelCopy.request(view, rect, bitmap, listener, handler)
        hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, true)
    }

    @Throws(BPEAException::class)
    private fun com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
        window: Window,
        bitmap: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        handler: Handler,
        token: String,
    ) {
        val hook = HeliosApiHook()
        // Window helper; arguments and descriptor must stay in the same order as the platform
        // overload.
        val args = arrayOf<Any?>(window, bitmap, listener, handler)
        val info = ExtraInfo(
            false,
            "(Landroid/view/Window;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V",
            token
        )
        // Intercept check before any capture of the window happens.
        if (hook.preInvoke(2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, "void", info).isIntercept) {
            hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, false)
            return
        }
        // Real window capture; its completion is reported asynchronously through listener on
        // handler.
        android.view.PixelCopy.request(window, bitmap, listener, handler)
        hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, true)
    }

    @Throws(BPEAException::class)
    private fun com_bytedance_privacy_sandbox_channel_system_wrapper_PixelCopy_android_view_PixelCopy_request(
        window: Window,
        rect: Rect?,
        bitmap: Bitmap,
        listener: android.view.PixelCopy.OnPixelCopyFinishedListener,
        handler: Handler,
        token: String,
    ) {
        val hook = HeliosApiHook()
        // Last helper, pairing Window with a nullable Rect; it follows the same pre-invoke, call,
        // post-invoke order.
        val args = arrayOf<Any?>(window, rect, bitmap, listener, handler)
        val info = ExtraInfo(
            false,
            "(Landroid/view/Window;Landroid/graphics/Rect;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V",
            token
        )
        // If intercepted, the platform request below is skipped and postInvoke is called with
        // false.
        if (hook.preInvoke(2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, "void", info).isIntercept) {
            hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, false)
            return
        }
        // The platform overload accepting Window, Rect, Bitmap, listener and Handler.
        android.view.PixelCopy.request(window, rect, bitmap, listener, handler)
        // Completes the bracket with true once the real request has returned without throwing.
        hook.postInvoke(null, 2824, "android/view/PixelCopy", "request", android.view.PixelCopy::class.java, args, info, true)
    }

}

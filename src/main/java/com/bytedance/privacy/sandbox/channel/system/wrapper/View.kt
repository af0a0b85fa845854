/*
 * Exposes extension functions on android.view.View that read the drawing cache or draw the view
 * into a canvas, each run inside executeWrapperCall so the call, its success or its failure is
 * logged. Each function reads SystemApiManager.enableSystemApi2 at call time: when true the
 * request goes to ViewEntry with the caller's Cert, and when false it goes to a private helper
 * that wraps the real View call in HeliosApiHook preInvoke and postInvoke. Every helper follows
 * one pattern: describe the target method, ask preInvoke whether to intercept, then report to
 * postInvoke with a flag that is false when the real call was skipped and true when it ran.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.screen.shot.ViewEntry
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object View {
    private const val TAG = "Sandbox_LOG-ViewWrapper"

    /**
     * The cert reaches only the ViewEntry route; the native route ignores it, and the log records
     * only whether it was null.
     */
    @Throws(BPEAException::class)
    fun android.view.View.getDrawingCache(cert: Cert?): Bitmap? {
        return executeWrapperCall(
            tag = TAG,
            methodName = "getDrawingCache",
            arguments = "hasCert=${cert != null}"
        ) {
            // The flag is read on every call, so a change takes effect on the next call without
            // re-creating anything.
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=screenShotWrapper, method=getDrawingCache")
                ViewEntry.getDrawingCache(this, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=getDrawingCache")
                // The fixed caller string here is the same one used by the other two View
                // functions and reaches the hook through ExtraInfo.
                hookedGetDrawingCache(this, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIho20lD")
            }
        }
    }

    /**
     * Routes the same way as the overload above, forwarding autoScale unchanged on both routes and
     * adding it to the logged arguments.
     */
    @Throws(BPEAException::class)
    fun android.view.View.getDrawingCache(autoScale: Boolean, cert: Cert?): Bitmap? {
        return executeWrapperCall(
            tag = TAG,
            methodName = "getDrawingCache(autoScale)",
            arguments = "autoScale=$autoScale, hasCert=${cert != null}"
        ) {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=screenShotWrapper, method=getDrawingCache(autoScale)")
                ViewEntry.getDrawingCache(this, autoScale, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=getDrawingCache(autoScale)")
                hookedGetDrawingCache(this, autoScale, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIho20lD")
            }
        }
    }

    /**
     * Returns nothing; on the native route the view draws itself into the given canvas, and the
     * value of executeWrapperCall is discarded.
     */
    @Throws(BPEAException::class)
    fun android.view.View.checkDrawForCaptureView(
        canvas: Canvas,
        cert: Cert?
    ) {
        executeWrapperCall(
            tag = TAG,
            methodName = "checkDrawForCaptureView",
            arguments = "hasCert=${cert != null}"
        ) {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=screenShotWrapper, method=checkDrawForCaptureView")
                ViewEntry.checkDrawForCaptureView(this, canvas, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=checkDrawForCaptureView")
                hookedDraw(this, canvas, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIho20lD")
            }
        }
    }

    // Calls View.draw through the Helios hook so the call can be intercepted.
    @JvmStatic
    private fun hookedDraw(
        view: android.view.View,
        canvas: Canvas,
        callerA: String
    ) {
        val hook = com.bytedance.helios.statichook.api.HeliosApiHook()
        // The argument array mirrors the real call, so the hook sees the same canvas that
        // View.draw will receive.
        val args = arrayOf<Any?>(canvas)
        // Together with owner and name, this JVM descriptor names View.draw(Canvas) with a void
        // return.
        val desc = "(Landroid/graphics/Canvas;)V"
        val owner = "android/view/View"
        val name = "draw"
        val extra = com.bytedance.helios.statichook.api.ExtraInfo(false, desc, callerA)
        // The id passed here is repeated unchanged in both postInvoke calls below.
        val event = hook.preInvoke(2827, owner, name, view, args, "void", extra)
        // When intercepted, View.draw never runs, so nothing is drawn into the canvas, and
        // postInvoke is told so with false.
        if (event.isIntercept) {
            hook.postInvoke<Unit?>(null, 2827, owner, name, view, args, extra, false)
            return
        }
        // If draw throws, postInvoke is not reached and the exception propagates to
        // executeWrapperCall, which logs and rethrows it.
        view.draw(canvas)
        hook.postInvoke<Unit?>(null, 2827, owner, name, view, args, extra, true)
    }

    @JvmStatic
    private fun hookedGetDrawingCache(
        view: android.view.View,
        callerA: String
    ): Bitmap? {
        val hook = com.bytedance.helios.statichook.api.HeliosApiHook()
        val args = arrayOf<Any?>()
        val desc = "()Landroid/graphics/Bitmap;"
        val owner = "android/view/View"
        val name = "getDrawingCache"
        val extra = com.bytedance.helios.statichook.api.ExtraInfo(false, desc, callerA)
        val event = hook.preInvoke(2826, owner, name, view, args, "android.graphics.Bitmap", extra)
        if (event.isIntercept) {
            // postInvoke is given null as the result here, while the caller receives whatever
            // Bitmap, or null, the event supplies as its return value.
            hook.postInvoke(null as Bitmap?, 2826, owner, name, view, args, extra, false)
            return event.getReturnValue() as Bitmap?
        }
        // Reads View.getDrawingCache() through its Kotlin property form.
        val result = view.drawingCache
        hook.postInvoke(result, 2826, owner, name, view, args, extra, true)
        return result
    }

    /**
     * Uses the same id as the no-argument helper; only the descriptor "(Z)…" and the one-element
     * argument array holding autoScale tell the two apart.
     */
    @JvmStatic
    private fun hookedGetDrawingCache(
        view: android.view.View,
        autoScale: Boolean,
        callerA: String
    ): Bitmap? {
        val hook = com.bytedance.helios.statichook.api.HeliosApiHook()
        val args = arrayOf<Any?>(autoScale)
        val desc = "(Z)Landroid/graphics/Bitmap;"
        val owner = "android/view/View"
        val name = "getDrawingCache"
        val extra = com.bytedance.helios.statichook.api.ExtraInfo(false, desc, callerA)
        val event = hook.preInvoke(2826, owner, name, view, args, "android.graphics.Bitmap", extra)
        if (event.isIntercept) {
            hook.postInvoke(null as Bitmap?, 2826, owner, name, view, args, extra, false)
            return event.getReturnValue() as Bitmap?
        }
        val result = view.getDrawingCache(autoScale)
        hook.postInvoke(result, 2826, owner, name, view, args, extra, true)
        return result
    }
}

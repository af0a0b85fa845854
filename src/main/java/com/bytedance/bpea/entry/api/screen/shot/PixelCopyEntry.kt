/*
 * Guards all six PixelCopy.request overloads: a SurfaceView, Surface or Window source, each with
 * or without a source Rect. They share one token, data type and API id, so only the descriptor
 * given to guardedCall tells them apart, and none passes a params map.
 */
package com.bytedance.bpea.entry.api.screen.shot

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceView
import android.view.Window
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall

/**
 * Pixel copies of a surface, surface view or window, requested only when the cert check accepts
 * them.
 */
object PixelCopyEntry {
    /**
     * These shared constants mean a cert's authorisation for "screenshot" covers every overload
     * alike.
     */
    private const val DATA_TYPE = "screenshot"
    private const val CLASS_NAME = "android/view/PixelCopy"
    private const val API_ID = 2824
    private const val TOKEN = "pixelCopy_request"

    /**
     * SurfaceView source without a rectangle. dest, listener and listenerThread go only to the
     * real request; the nested listener type is escaped as \$OnPixelCopyFinishedListener in the
     * descriptor.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun request(source: SurfaceView, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, listenerThread: Handler, cert: Cert?) =
        guardedCall(cert, TOKEN, DATA_TYPE, API_ID, CLASS_NAME,
            "request(Landroid/view/SurfaceView;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V") {
            PixelCopy.request(source, dest, listener, listenerThread)
        }

    /**
     * SurfaceView source with a nullable srcRect passed on unchanged. The extra
     * Landroid/graphics/Rect; in the descriptor separates this overload from the one above.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun request(source: SurfaceView, srcRect: Rect?, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, listenerThread: Handler, cert: Cert?) =
        guardedCall(cert, TOKEN, DATA_TYPE, API_ID, CLASS_NAME,
            "request(Landroid/view/SurfaceView;Landroid/graphics/Rect;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V") {
            PixelCopy.request(source, srcRect, dest, listener, listenerThread)
        }

    /**
     * Surface source without a rectangle. It differs from the SurfaceView form only in the first
     * descriptor type, Landroid/view/Surface;.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun request(source: Surface, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, listenerThread: Handler, cert: Cert?) =
        guardedCall(cert, TOKEN, DATA_TYPE, API_ID, CLASS_NAME,
            "request(Landroid/view/Surface;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V") {
            PixelCopy.request(source, dest, listener, listenerThread)
        }

    /**
     * Surface source with a nullable srcRect, whose descriptor adds the Rect type after the
     * Surface.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun request(source: Surface, srcRect: Rect?, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, listenerThread: Handler, cert: Cert?) =
        guardedCall(cert, TOKEN, DATA_TYPE, API_ID, CLASS_NAME,
            "request(Landroid/view/Surface;Landroid/graphics/Rect;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V") {
            PixelCopy.request(source, srcRect, dest, listener, listenerThread)
        }

    /**
     * Window source without a rectangle. Its descriptor begins with Landroid/view/Window;.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun request(source: Window, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, listenerThread: Handler, cert: Cert?) =
        guardedCall(cert, TOKEN, DATA_TYPE, API_ID, CLASS_NAME,
            "request(Landroid/view/Window;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V") {
            PixelCopy.request(source, dest, listener, listenerThread)
        }

    /**
     * Window source with a nullable srcRect, the last of the six overloads.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun request(source: Window, srcRect: Rect?, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, listenerThread: Handler, cert: Cert?) =
        guardedCall(cert, TOKEN, DATA_TYPE, API_ID, CLASS_NAME,
            "request(Landroid/view/Window;Landroid/graphics/Rect;Landroid/graphics/Bitmap;Landroid/view/PixelCopy\$OnPixelCopyFinishedListener;Landroid/os/Handler;)V") {
            PixelCopy.request(source, srcRect, dest, listener, listenerThread)
        }
}

package com.bytedance.bpea.entry.api.screen.shot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall

/**
 * Screen capture through a view's drawing cache or by drawing it into a canvas, run only when the
 * cert check accepts it.
 */
@Suppress("DEPRECATION")
object ViewEntry {
    private const val DATA_TYPE = "screenshot"
    private const val CLASS_NAME = "android/view/View"

    @JvmStatic
    @Throws(BPEAException::class)
    fun getDrawingCache(view: View, cert: Cert?): Bitmap? =
        guardedCall(cert, "view_getDrawingCache", DATA_TYPE, 2826, CLASS_NAME, "getDrawingCache()Landroid/graphics/Bitmap;") {
            view.drawingCache
        }

    @JvmStatic
    @Throws(BPEAException::class)
    fun getDrawingCache(view: View, autoScale: Boolean, cert: Cert?): Bitmap? =
        guardedCall(cert, "view_getDrawingCache", DATA_TYPE, 2826, CLASS_NAME, "getDrawingCache(Z)Landroid/graphics/Bitmap;") {
            view.getDrawingCache(autoScale)
        }

    /**
     * Draws the view into a capture canvas.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun checkDrawForCaptureView(view: View, canvas: Canvas, cert: Cert?) =
        guardedCall(cert, "view_draw", DATA_TYPE, 2827, CLASS_NAME, "draw(Landroid/graphics/Canvas;)V") { view.draw(canvas) }
}

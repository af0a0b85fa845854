/*
 * Shows a draggable overlay window that reports the state of the dispatch, region,
 * WebView-intercept and sandbox SDKs, refreshing it once a second. initView inflates the view,
 * adds it through WindowManager on the main thread, fills it once and then starts the refresh loop
 * through flush. flush runs on an IO scope and posts each refresh to the main thread through
 * flushFloatWindow. A marker file in filesDir records that the window is shown: initView creates
 * it, removePopupView deletes it, and tryShow re-adds the window on a later launch only while it
 * exists.
 */
package com.bytedance.privacy.debug.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.helios.statichook.window.WindowViewHook
import com.bytedance.privacy.debug.ComplianceDebugTool
import com.bytedance.privacy.debug.Utils
import com.bytedance.privacy.debug.sandbox.SandboxController
import com.bytedance.privacy.debug.tool.R
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.region.RegionManager
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.webview.intercept.WebInterceptManager

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FloatWindow {

    /**
     * Inflated only when null, so a later initView reuses the same view instead of inflating a new
     * one.
     */
    private var popView: View? = null
    /**
     * Saved by initView so removePopupView can look up the WindowManager.
     */
    private var context: Context? = null
    /**
     * Marker file whose existence alone makes tryShow call initView.
     */
    private var file: File? = null
    /**
     * Handle of the running refresh loop, replaced by each flush call.
     */
    private var job: Job? = null

    private val flag = "show_compliance_floating_window_next_launch"

    companion object {
        /**
         * Shared by every instance and set only after the view is added and the loop started;
         * initView and removePopupView both check it before acting.
         */
        var hasAddFloatWindow = false
            private set

        // Context.startActivity wrapped by the Helios API hook
        private fun startActivityHooked(context: Context, intent: Intent, token: String) {
            // preInvoke gets the intent and the JVM descriptor of startActivity(Intent); if it
            // reports an intercept the activity is not started and postInvoke receives false,
            // otherwise the activity starts and postInvoke receives true.
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>(intent)
            val info = ExtraInfo(false, "(Landroid/content/Intent;)V", token)
            if (hook.preInvoke(11090, "android/content/Context", "startActivity", context, args, "void", info).isIntercept) {
                hook.postInvoke(null, 11090, "android/content/Context", "startActivity", context, args, info, false)
                return
            }
            context.startActivity(intent)
            hook.postInvoke(null, 11090, "android/content/Context", "startActivity", context, args, info, true)
        }

        /**
         * The hook is told about the view before the window manager adds it; removeViewHooked
         * keeps the same order for removal.
         */
        private fun addViewHooked(manager: WindowManager, view: View?, params: ViewGroup.LayoutParams) {
            WindowViewHook.onWindowViewAdded(arrayOf<Any?>(view, params))
            manager.addView(view, params)
        }

        private fun removeViewHooked(manager: WindowManager, view: View) {
            WindowViewHook.onWindowViewRemoved(arrayOf<Any?>(view))
            manager.removeView(view)
        }
    }

    /**
     * Runs only the timing loop; every view change is moved to the main thread by
     * flushFloatWindow.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO)
    }

    /**
     * Latest raw screen position of the finger, with lastY shifted up by 20 dp.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var startPositionX = 0f
    private var startPositionY = 0f
    /**
     * Finger position inside the view at ACTION_DOWN, kept so dragging does not make the window
     * jump to the finger.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var lastDownTime: Long = 0
    /**
     * Counts taps that each start within 300 ms of the first tap's time in lastClickTime.
     */
    private var clickCount = 0
    private var lastClickTime: Long = 0

    fun initView(context: Context?) {
        // A second call does nothing while the window is shown, and a null context is ignored.
        if (!hasAddFloatWindow && context != null) {
            this.context = context

            // save the flag so the floating window is added again on the next launch
            file = File(context.filesDir, flag).also { it.createNewFile() }

            // inflate the popView
            if (popView == null) {
                popView = LayoutInflater.from(context).inflate(R.layout.layout_float_window, null)
            }
            // Close removes the overlay and the marker; debug opens DebugToolActivity, which needs
            // FLAG_ACTIVITY_NEW_TASK when context is not an Activity.
            popView?.findViewById<Button?>(R.id.btn_close)?.setOnClickListener {
                removePopupView()
            }
            popView?.findViewById<Button?>(R.id.btn_debug)?.setOnClickListener {
                val intent = Intent(context, DebugToolActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivityHooked(context, intent, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yIargG6mzaq7i/r0ChaO/1NDoS0U")
            }
            // params
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            ).apply {
                // start position
                gravity = Gravity.LEFT or Gravity.TOP
                // With LEFT|TOP gravity these are offsets from the screen's left and top edges.
                x = Utils.dp2px(10f)
                y = Utils.dp2px(230f)
                // layout parameters
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                format = PixelFormat.RGBA_8888
                // Not focusable, so keys stay with the app underneath; not touch-modal, so touches
                // outside the overlay reach the windows behind it.
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            // WindowManager and view calls must run on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    addViewHooked(wm, popView, params)

                    // Fills the texts right away instead of waiting for the first loop tick.
                    flushFloatWindow()

                    // move the floating window
                    popView?.setOnTouchListener(View.OnTouchListener setOnTouchListener@{ _, event ->
                        lastX = event.rawX
                        // Example: rawY 800 and dp2px(20f) returning 60 give lastY 740.
                        lastY = event.rawY - Utils.dp2px(20f)
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN -> {
                                touchStartX = event.x
                                touchStartY = event.y
                                startPositionX = params.x.toFloat()
                                startPositionY = params.y.toFloat()

                                val currentTimeMillis = System.currentTimeMillis()
                                lastDownTime = currentTimeMillis

                                // Example: downs at 1000 and 1200 ms give clickCount 1, then 2,
                                // which resets both to 0; a down at 1500 then compares against 0
                                // and starts over at 1.
                                if (currentTimeMillis - lastClickTime < 300) {
                                    clickCount++
                                    // double click
                                    if (clickCount == 2) {
                                        clickCount = 0
                                        lastClickTime = 0
                                    }
                                } else {
                                    clickCount = 1
                                    lastClickTime = currentTimeMillis
                                }
                            }
                            MotionEvent.ACTION_MOVE -> {
                                // update the view location according to the movement of finger
                                params.x = (lastX - touchStartX).toInt()
                                params.y = (lastY - touchStartY).toInt()

                                wm.updateViewLayout(popView, params)
                            }
                            MotionEvent.ACTION_UP -> {
                                val lastDownTime = lastDownTime

                                if (System.currentTimeMillis() - lastDownTime < 100) {
                                } else {
                                }
                            }
                        }
                        // Returning false leaves the event unconsumed by this listener.
                        return@setOnTouchListener false
                    })
                    // Runs only after addView succeeded; if anything above throws,
                    // hasAddFloatWindow stays false so a later initView tries again.
                    flush()
                    hasAddFloatWindow = true
                } catch (e: Throwable) {
                    Log.e("FloatWindowError", "Failed to create float window", e)
                }
            }
        }
    }

    /**
     * Starts one coroutine that refreshes the overlay and then waits 1s, repeating until it is
     * cancelled. job points at that coroutine, so job?.cancel() stops the refreshes.
     */
    internal fun flush() {
        // Cancelling first keeps at most one loop per instance when flush is called again.
        job?.cancel()
        job = scope.launch {
            while (isActive) {
                flushFloatWindow()
                delay(1_000)
            }
        }
    }

    private fun removePopupView() {
        // Skips the call when the window was never added, so removeView is not called on a view
        // not attached.
        if (!hasAddFloatWindow) {
            return
        }
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The view is removed before the loop is cancelled, and the marker is deleted last so
        // tryShow on the next launch will not show it.
        popView?.apply { removeViewHooked(wm, this) }
        job?.cancel()
        hasAddFloatWindow = false
        file?.delete()
    }

    fun tryShow(context: Context) {
        // The path is built once, and the window is shown only if a marker from an earlier
        // initView still exists.
        if (file == null) {
            file = File(context.filesDir, flag)
        }
        if (file?.exists() == true) {
            initView(context)
        }
    }

    internal fun flushFloatWindow() {
        // Each call posts its own main-thread coroutine, so every loop tick makes one update; all
        // lookups are null-safe, so nothing is changed before popView is inflated.
        CoroutineScope(Dispatchers.Main).launch {
            val centreText = popView?.findViewById<TextView?>(R.id.cut_flow_status)
            // Each section is hidden with GONE when its SDK flag is false and otherwise gets its
            // current value as text.
            if (!ComplianceDebugTool.dispatchSdkAvailable) {
                centreText?.visibility = View.GONE
            } else {
                centreText?.text = "dispatch isUSTTP = ${DispatchManager.isUSTTP()}"
            }

            val regionStr = popView?.findViewById<TextView?>(R.id.current_region)
            val sourceStr = popView?.findViewById<TextView?>(R.id.region_source)
            val isRegion = popView?.findViewById<TextView?>(R.id.is_us_region)
            if (!ComplianceDebugTool.regionSdkAvailable) {
                regionStr?.visibility = View.GONE
                sourceStr?.visibility = View.GONE
                isRegion?.visibility = View.GONE
            } else {
                // getCurrentRegion is called once for each of the two texts.
                regionStr?.text = "regionStr = ${RegionManager.getCurrentRegion().regionStr}"
                sourceStr?.text = "sourceStr = ${RegionManager.getCurrentRegion().sourceStr}"
                isRegion?.text = "isUSTTPRegion = ${RegionManager.isUSTTPRegion()}"
            }

            val webviewIntercept = popView?.findViewById<TextView>(R.id.webview_intercept)
            if (!ComplianceDebugTool.webviewInterceptSdkAvailable) {
                webviewIntercept?.visibility = View.GONE
            } else {
                webviewIntercept?.text =
                    "webview intercept = ${WebInterceptManager.isInitEnable()}"
            }

            val activeText = popView?.findViewById<TextView?>(R.id.sandbox_active)
            val dfidCheck = popView?.findViewById<TextView?>(R.id.dfid_check)
            if (!ComplianceDebugTool.sandboxSdkAvailable) {
                activeText?.visibility = View.GONE
                dfidCheck?.visibility = View.GONE
            } else {
                val isActive = SandboxManager.isActivated()
                activeText?.text = "sandbox active = ${isActive}"
                // The DFID line appears only when the sandbox is active and has check records: red
                // if any record failed, green otherwise, and hidden in every other case.
                if (isActive && SandboxController.hasDFIDCheckRecords()) {
                    dfidCheck?.visibility = View.VISIBLE
                    if (SandboxController.hasFailedRecords()) {
                        dfidCheck?.text = "DFID check failed"
                        dfidCheck?.setTextColor(Color.RED)
                    } else {
                        dfidCheck?.text = "DFID check success"
                        dfidCheck?.setTextColor(Color.GREEN)
                    }
                } else {
                    dfidCheck?.visibility = View.GONE
                }
            }
        }
    }
}

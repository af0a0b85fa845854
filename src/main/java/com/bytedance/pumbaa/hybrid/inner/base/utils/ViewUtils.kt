package com.bytedance.pumbaa.hybrid.inner.base.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.webkit.WebView
import com.bytedance.pumbaa.hybrid.monitor.api.WebViewType
import com.bytedance.pumbaa.hybrid.monitor.api.runtimeTag

/**
 * The activity a view's context belongs to, unwrapping context wrappers.
 */
internal fun Context?.findActivity(): Activity? {
    var context = this
    while (context != null) {
        if (context is Activity) return context
        context = (context as? ContextWrapper)?.baseContext
    }
    return null
}

/**
 * Class name of the activity that shows this view, null when the view is not in an activity.
 */
fun View.findCurrentPage(): String? = context.findActivity()?.javaClass?.name

/**
 * Identity hash of the activity that shows this view, 0 when there is none.
 */
fun View.getCurrentPageHash(): Int = context.findActivity()?.let { System.identityHashCode(it) } ?: 0

/**
 * Where the view lands: the container type ("Activity" when the view sits in its activity's
 * window, "Dialog" for another window of it), the activity's name, and the class names from the
 * view up to the root of its view tree. Null when the view is not in an activity.
 */
fun View.getLanding(): Triple<String?, String?, List<String>?>? {
    val activity = context.findActivity() ?: return null
    val hierarchy = mutableListOf<String>()
    var current: Any? = this
    while (current is View) {
        hierarchy.add(current.javaClass.name)
        current = current.parent
    }
    val inActivityWindow = activity.window?.peekDecorView()?.let { it === rootView } ?: true
    return Triple(if (inActivityWindow) "Activity" else "Dialog", activity.javaClass.name, hierarchy)
}

/**
 * True for a WebView tagged as a third-party (Spark third) container.
 */
fun View?.isSparkThird(): Boolean = (this as? WebView)?.runtimeTag?.type == WebViewType.THIRD

/**
 * The stack of a throwable; composed puts it on one line with frames joined by ";".
 */
fun Throwable.getStack(composed: Boolean = false): String {
    val frames = stackTrace.map { it.toString() }
    return if (composed) (listOf(toString()) + frames).joinToString(";")
    else (listOf(toString()) + frames.map { "\tat $it" }).joinToString("\n")
}

package com.bytedance.pumbaa.hybrid.impl.jsi

import android.view.View
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap

/**
 * The JavaScript interface objects added to WebViews, each with its WebView and the name it was
 * added under (its namespace in the page).
 */
object WebJSIRecorder {

    class JSIRecord(view: View?, val namespace: String?) {
        private val viewRef = WeakReference(view)
        val view: View? get() = viewRef.get()
    }

    private val records = Collections.synchronizedMap(WeakHashMap<Any, JSIRecord>())

    /**
     * Called when jsiObject is added to view under namespace (WebView.addJavascriptInterface).
     */
    fun record(jsiObject: Any, view: View?, namespace: String?) {
        records[jsiObject] = JSIRecord(view, namespace)
    }

    fun find(jsiObject: Any?): JSIRecord? = jsiObject?.let { records[it] }
}

package com.bytedance.pumbaa.hybrid.monitor.webview.scene

import java.util.LinkedList

/**
 * Recent page changes of the app: pending activity starts seen by the router interceptor, and the
 * conversions they became once the started page was created.
 */
object ConversionRecorder {

    private const val MAX_HISTORY = 10

    /**
     * Name of the activity at which the page history starts over; null keeps the whole history.
     */
    @Volatile
    var rootActivityName: String? = null

    private val pending = LinkedList<Conversion>()
    private val history = LinkedList<Conversion>()

    /**
     * An activity start seen before the new page exists.
     */
    @Synchronized
    fun recordStart(conversion: Conversion) {
        pending.add(conversion)
        if (pending.size > MAX_HISTORY) pending.removeFirst()
    }

    /**
     * The page named pageName was created after lastPage: the latest pending start aimed at it
     * becomes a conversion, otherwise one without a start call is recorded.
     */
    @Synchronized
    fun onPageCreated(pageName: String, lastPage: String?) {
        if (pageName == rootActivityName) history.clear()
        val start = pending.lastOrNull { it.callee == pageName }
        if (start != null) pending.remove(start)
        history.add(start ?: Conversion(lastPage, pageName, lastPage))
        if (history.size > MAX_HISTORY) history.removeFirst()
    }

    @Synchronized
    fun onPageDestroyed(pageName: String) {
        history.removeAll { it.callee == pageName }
    }

    /**
     * The latest conversion that led to the page.
     */
    @Synchronized
    fun queryRecently(pageName: String): Conversion? = history.lastOrNull { it.callee == pageName }

    /**
     * The conversions in the order they happened, null when there is none.
     */
    @Synchronized
    fun getConversationHistory(): List<Conversion>? = history.toList().takeIf { it.isNotEmpty() }
}

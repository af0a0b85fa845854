/*
 * Prints a throwable's stack trace only when the debug flag on AppContext is set; otherwise the
 * throwable is dropped silently.
 */
package com.bytedance.lvpro.ttp.helper

import com.bytedance.lvpro.ttp.AppContext
import kotlin.jvm.JvmStatic

object ExceptionPrinter {

    @JvmStatic
    fun printStackTrace(throwable: Throwable) {
        if (AppContext.debug) {
            throwable.printStackTrace()
        }
    }
}

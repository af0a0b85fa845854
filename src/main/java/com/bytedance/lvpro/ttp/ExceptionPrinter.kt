/*
 * Static wrapper, callable from Java, that prints a throwable's stack trace to standard error.
 */
package com.bytedance.lvpro.ttp

object ExceptionPrinter {
    @JvmStatic
    fun printStackTrace(throwable: Throwable) {
        throwable.printStackTrace()
    }
}

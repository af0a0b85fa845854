/*
 * Wraps an arbitrary object and checks at construction that it is an instance of checkClazz,
 * throwing IllegalStateException otherwise. origin and raw() return the wrapped object through an
 * unchecked cast.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.CompatObj

abstract class CompatAble<T>(val originObj: Any) : CompatObj {

    init {
        checkCompat()
    }

    override fun <T> raw() = originObj as T

    open fun checkCompat() {
        if (!checkClazz.isInstance(originObj)) throw IllegalStateException("type error $originObj ${originObj.javaClass.name}")
    }

    abstract val checkClazz: Class<T>

    val origin: T
        get() = originObj as T
}

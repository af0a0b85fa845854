/*
 * Looks up a parameter by key; validate backs it with the event's context info.
 */
package com.bytedance.pns.engine

fun interface ParamProvider {
    fun get(key: String): Any?
}

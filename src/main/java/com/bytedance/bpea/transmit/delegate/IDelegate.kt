/*
 * Lets a wrapper expose the object it wraps through getOrigin.
 */
package com.bytedance.bpea.transmit.delegate

interface IDelegate<out T> {

    fun getOrigin(): T
}

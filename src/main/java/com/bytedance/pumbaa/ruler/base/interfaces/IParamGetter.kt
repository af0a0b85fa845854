package com.bytedance.pumbaa.ruler.base.interfaces

/**
 * Supplies the value of one rule parameter, named by [name], when a rule reads it.
 */
interface IParamGetter<T> {
    fun name(): String

    fun get(): T?
}

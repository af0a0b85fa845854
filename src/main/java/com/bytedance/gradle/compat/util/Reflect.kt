/*
 * Each step wraps its result in a new Reflect, so field and call act on whatever the previous step
 * returned. get() ends the chain with an unchecked cast, so a wrong type shows up where the caller
 * uses the value, not inside get().
 */
package com.bytedance.gradle.compat.util

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Small reflection wrapper: reads fields and calls methods (private ones too, declared anywhere up
 * the class hierarchy) and wraps the result, so calls chain.
 */
class Reflect private constructor(private val obj: Any?) {

    fun field(name: String): Reflect = Reflect(findField(name).get(obj))

    /**
     * A null field value passes the cast, while a value of another type throws ClassCastException.
     */
    fun <T> field(name: String, type: Class<T>): Reflect = Reflect(type.cast(findField(name).get(obj)))

    /**
     * With types null the method is looked up by name and argument count.
     */
    fun call(name: String, types: Array<Class<*>>? = null, args: Array<out Any?> = emptyArray()): Reflect {
        // Without types, overloads with the same argument count are not told apart, and the first
        // one the class lists is taken.
        val method = findMethod(name, types, args.size)
        return Reflect(method.invoke(obj, *args))
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(): T = obj as T

    private fun findField(name: String): Field {
        var clazz: Class<*>? = target().javaClass
        // The search starts at the runtime class and climbs the superclasses, so a subclass field
        // hides a same-named one above it; interfaces are never searched.
        while (clazz != null) {
            clazz.declaredFields.firstOrNull { it.name == name }?.let {
                it.isAccessible = true
                return it
            }
            clazz = clazz.superclass
        }
        throw NoSuchFieldException("$name in ${target().javaClass.name}")
    }

    private fun findMethod(name: String, types: Array<Class<*>>?, count: Int): Method {
        var clazz: Class<*>? = target().javaClass
        while (clazz != null) {
            val method = if (types != null) {
                try {
                    clazz.getDeclaredMethod(name, *types)
                } catch (e: NoSuchMethodException) {
                    null
                }
            } else {
                clazz.declaredMethods.firstOrNull { it.name == name && it.parameterCount == count }
            }
            if (method != null) {
                method.isAccessible = true
                return method
            }
            clazz = clazz.superclass
        }
        throw NoSuchMethodException("$name in ${target().javaClass.name}")
    }

    /**
     * A Reflect on null can be made, but any field or call on it throws here.
     */
    private fun target(): Any = obj ?: throw NullPointerException("reflect on null")

    companion object {
        fun on(obj: Any?): Reflect = Reflect(obj)
    }
}

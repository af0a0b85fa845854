/*
 * Extension helpers for reading fields, calling methods and checking types through reflection,
 * mostly routed through Reflect.on, and seen from Java as ReflectUtilKt.
 */
@file:JvmName("ReflectUtilKt")

package com.bytedance.gradle.compat.util

fun <T> Any.reflectField(name: String, type: Class<T>): T {
    return Reflect.on(this).field(name, type).get()
}

fun <T> Any.reflectDeclaredField(name: String): T {
    // getDeclaredField searches only the runtime class itself, so a field declared in a superclass
    // throws NoSuchFieldException.
    val declaredField = javaClass.getDeclaredField(name)
    declaredField.isAccessible = true
    return declaredField.get(this) as T
}

fun <T> Any.reflectInvoke(name: String, types: Array<Class<*>>, vararg arg: Any?): T {
    return Reflect.on(this)
        .call(name, types, arg)
        .get<T>()
}

fun <T> Any.reflectInvoke(name: String): T {
    return Reflect.on(this)
        .call(name, null)
        .get<T>()
}


fun <IN, OUT> IN.reflectCast(block: IN.() -> OUT): OUT {
    return block(this)
}


fun <T, RET> Any.ofClazz(clazz: Class<T>, block: T.() -> RET): RET {
    if (clazz.isInstance(this)) {
        return block(clazz.cast(this))
    }
    // A receiver that is not an instance of clazz ends here with an IllegalStateException carrying
    // "type error".
    error("type error")
}

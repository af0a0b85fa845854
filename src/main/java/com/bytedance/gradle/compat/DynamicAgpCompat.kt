/*
 * Sends each call made on the compat interfaces to the first AgpCompat implementation that reports
 * it supports the running build. ServiceLoader finds the implementations, and only those whose
 * isSupport() is true are kept. load() wraps a handler in a JDK proxy that implements
 * PrivateAgpCompat and AdvanceAgpCompatInternal, so a caller can cast it to either one.
 */
package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.base.PrivateAgpCompat
import com.bytedance.gradle.compat.internal.AdvanceAgpCompatInternal
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.ServiceLoader

class DynamicAgpCompat : InvocationHandler {
    /**
     * Built once, on first invocation and without locking; implementations that are not supported
     * are dropped here.
     */
    private val agpList: List<AgpCompat> by lazy(LazyThreadSafetyMode.NONE) {
        ServiceLoader.load(AgpCompat::class.java, AgpCompat::class.java.classLoader)
            .filter { it.isSupport() }
    }

    override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any {
        // If no implementation is supported, first() throws NoSuchElementException.
        val impl = agpList.first()
        // Null args means a no-argument method, so nothing is spread. The implementation's own
        // exception reaches the caller unwrapped.
        return try {
            if (args == null) {
                method.invoke(impl)
            } else {
                method.invoke(impl, *args)
            }
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    companion object {
        /**
         * Each call creates a new proxy with its own handler, so the service lookup runs again for
         * that proxy.
         */
        fun load(): PrivateAgpCompat {
            val proxy = Proxy.newProxyInstance(
                PrivateAgpCompat::class.java.classLoader,
                arrayOf(PrivateAgpCompat::class.java, AdvanceAgpCompatInternal::class.java),
                DynamicAgpCompat()
            )
            return proxy as PrivateAgpCompat
        }
    }
}

package com.bytedance.helios.binder.impl

import java.util.concurrent.ConcurrentHashMap

/**
 * The binder interfaces and methods whose calls are watched, and whether a call's data must be
 * analysed before the call.
 */
class BinderMonitor private constructor() {
    private val interestBinders = ConcurrentHashMap<String, Set<String>>()
    private val preAnalyse = ConcurrentHashMap<String, Boolean>()

    fun addInterestBinder(interfaceName: String, methods: Set<String>, needPreAnalyse: Boolean) {
        interestBinders[interfaceName] = methods.toSet()
        preAnalyse[interfaceName] = needPreAnalyse
    }

    fun isInterested(interfaceName: String, method: String): Boolean =
        interestBinders[interfaceName]?.contains(method) == true

    fun needPreAnalyse(interfaceName: String): Boolean = preAnalyse[interfaceName] == true

    companion object {
        private val INSTANCE = BinderMonitor()

        @JvmStatic
        fun get(): BinderMonitor = INSTANCE
    }
}

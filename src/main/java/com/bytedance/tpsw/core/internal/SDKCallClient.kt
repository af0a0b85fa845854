/*
 * Holds a fixed snapshot of the interceptors collected by Builder and creates RealCall instances
 * that run them in the order they were added.
 */
package com.bytedance.tpsw.core.internal

import com.bytedance.tpsw.core.Interceptor
import com.bytedance.tpsw.core.SDKCallRequest

class SDKCallClient(builder: Builder) {
    /**
     * toList copies the list, so later addInterceptor calls on the same Builder do not change an
     * already built client.
     */
    private val interceptors = builder.interceptors.toList()
    fun interceptors(): List<Interceptor> {
        return interceptors
    }

    fun newCall(request: SDKCallRequest): Call {
        return RealCall.newRealCall(this, request)
    }

    class Builder {
        var interceptors: MutableList<Interceptor> = ArrayList()
        fun addInterceptor(interceptor: Interceptor): Builder {
            interceptors.add(interceptor)
            return this
        }

        fun build(): SDKCallClient {
            return SDKCallClient(this)
        }
    }
}

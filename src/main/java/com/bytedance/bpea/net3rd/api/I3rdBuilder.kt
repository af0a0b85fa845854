package com.bytedance.bpea.net3rd.api

import com.bytedance.retrofit2.CallAdapter
import com.bytedance.retrofit2.Converter
import com.bytedance.retrofit2.intercept.Interceptor

/**
 * Builds an [I3rdRetrofit]: converters, call adapters and interceptors, and whether the requests go
 * over plain OkHttp instead of TTNet.
 */
interface I3rdBuilder {
    fun addConverterFactory(factory: Converter.Factory): I3rdBuilder

    fun addCallAdapterFactory(factory: CallAdapter.Factory): I3rdBuilder

    fun addInterceptor(interceptor: Interceptor): I3rdBuilder

    fun useOkHttp(useOkHttp: Boolean): I3rdBuilder

    fun build(): I3rdRetrofit
}

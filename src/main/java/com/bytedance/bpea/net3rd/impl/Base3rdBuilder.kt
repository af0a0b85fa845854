/*
 * Holds the converter factories, call adapter factories, interceptors and OkHttp flag given to the
 * builder, and hands them to a subclass's createRetrofit. Interceptors are copied when build runs.
 * The converter and adapter lists are public and read directly by the subclass.
 */
package com.bytedance.bpea.net3rd.impl

import com.bytedance.bpea.net3rd.api.I3rdBuilder
import com.bytedance.bpea.net3rd.api.I3rdRetrofit
import com.bytedance.retrofit2.CallAdapter
import com.bytedance.retrofit2.Converter
import com.bytedance.retrofit2.intercept.Interceptor

/**
 * Collects what an [I3rdBuilder] is given; the subclass makes the Retrofit from it.
 */
internal abstract class Base3rdBuilder(val baseUrl: String?) : I3rdBuilder {

    /**
     * Not copied at build, so later additions are visible to whatever still reads this list.
     */
    val converterFactories = mutableListOf<Converter.Factory>()
    val adapterFactories = mutableListOf<CallAdapter.Factory>()
    private val interceptors = mutableListOf<Interceptor>()

    /**
     * Defaults to false; only useOkHttp can change it.
     */
    var isUseOkHttp = false
        private set

    override fun addConverterFactory(factory: Converter.Factory): I3rdBuilder = apply { converterFactories.add(factory) }

    override fun addCallAdapterFactory(factory: CallAdapter.Factory): I3rdBuilder = apply { adapterFactories.add(factory) }

    override fun addInterceptor(interceptor: Interceptor): I3rdBuilder = apply { interceptors.add(interceptor) }

    override fun useOkHttp(useOkHttp: Boolean): I3rdBuilder = apply { isUseOkHttp = useOkHttp }

    /**
     * toList snapshots the interceptors, so adding more after build leaves the built Retrofit's
     * list unchanged.
     */
    override fun build(): I3rdRetrofit = createRetrofit(interceptors.toList())

    abstract fun createRetrofit(requiredInterceptorList: List<Interceptor>): I3rdRetrofit
}

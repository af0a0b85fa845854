/*
 * Turns the builder's collected settings into a wrapped TTNet Retrofit. createRetrofit copies the
 * converter factories, call adapter factories and the given interceptors into a Retrofit.Builder,
 * then sets the executor, endpoint and client. It hands that builder to buildRetrofit, which asks
 * the Helios hook first and calls build itself only when the hook does not intercept. The
 * resulting Retrofit is wrapped in Default3rdRetrofit.
 */
package com.bytedance.bpea.net3rd.impl

import com.bytedance.bpea.net3rd.api.I3rdRetrofit
import com.bytedance.frameworks.baselib.network.http.retrofit.SsHttpExecutor
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.retrofit2.Retrofit
import com.bytedance.retrofit2.intercept.Interceptor

/**
 * 封装ttnet的[Retrofit.Builder]的建造器模式，返回我们封装好的[Default3rdRetrofit]的对象，对外只提供我们封装好的统一API
 */
internal class Default3rdBuilder(baseUrl: String? = null) : Base3rdBuilder(baseUrl) {

    companion object {
        /**
         * Endpoint used when no base URL was given, so the Retrofit builder always has one set.
         */
        const val DEFAULT_BASE_URL = "https://localhost"
    }

    override fun createRetrofit(requiredInterceptorList: List<Interceptor>): I3rdRetrofit {
        val builder = Retrofit.Builder().apply {
            for (converterFactory in converterFactories) {
                addConverterFactory(converterFactory)
            }
            for (callAdapterFactory in adapterFactories) {
                addCallAdapterFactory(callAdapterFactory)
            }
            for (interceptor in requiredInterceptorList) {
                addInterceptor(interceptor)
            }
            // 第三方网络传统HTTP请求，使用默认的SsHttpExecutor
            httpExecutor(SsHttpExecutor())
            setEndpoint(baseUrl ?: DEFAULT_BASE_URL)
            // isUseOkHttp为true时使用OkHttp的Client，否则使用TTNet的Client
            if (isUseOkHttp) {
                client(OkClient())
            } else {
                client(TTNetClient())
            }
        }
        return Default3rdRetrofit(buildRetrofit(builder, "dzBzEgAjS8/YVFkiQFyGdpIIcIqvM5pu1lgYy5xrHJ00bnKOGR5tJ7G4T+sfcdC2"))
    }

    // 经Helios钩子构建Retrofit，被拦截时使用钩子给出的返回值
    private fun buildRetrofit(builder: Retrofit.Builder, key: String): Retrofit {
        val extraInfo = ExtraInfo(false, "()Lcom/bytedance/retrofit2/Retrofit;", key)
        val heliosEnvelope = HeliosApiHook().preInvoke(
            400200,
            "com/bytedance/retrofit2/Retrofit\$Builder",
            "build",
            builder,
            arrayOf(),
            "com.bytedance.retrofit2.Retrofit",
            extraInfo
        )
        // When the hook intercepts, its return value replaces the built instance and is cast to
        // Retrofit, so any other type fails here with ClassCastException.
        return if (heliosEnvelope.isIntercept) {
            heliosEnvelope.returnValue as Retrofit
        } else {
            builder.build()
        }
    }
}

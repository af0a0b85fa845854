package com.bytedance.bpea.net3rd.api

/**
 * Makes third-party Retrofits, with the default or a given base url.
 */
interface I3rdRetrofitFactory {
    fun create(): I3rdRetrofit

    fun create(baseUrl: String): I3rdRetrofit

    fun createBuilder(): I3rdBuilder

    fun createBuilder(baseUrl: String): I3rdBuilder
}

package com.bytedance.bpea.net3rd.api

/**
 * A Retrofit for third-party network APIs.
 */
interface I3rdRetrofit {
    fun <T> create(service: Class<T>): T
}

/*
 * Adapts a TTNet Retrofit to I3rdRetrofit: after the base class checks the annotation, realCreate
 * simply delegates to Retrofit.create.
 */
package com.bytedance.bpea.net3rd.impl

import com.bytedance.retrofit2.Retrofit

/**
 * [I3rdRetrofit]接口的默认实现，简单封装了TTNet的[Retrofit]
 */
internal class Default3rdRetrofit constructor(private val retrofit: Retrofit) : Base3rdRetrofit() {

    override fun <T> realCreate(service: Class<T>): T {
        return retrofit.create(service)
    }
}

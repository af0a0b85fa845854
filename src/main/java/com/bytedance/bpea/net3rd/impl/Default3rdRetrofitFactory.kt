/*
 * Hands out Default3rdBuilder instances: the create overloads build one immediately, while
 * createBuilder returns it for further configuration. Overloads without a base URL leave it null,
 * which createRetrofit replaces with DEFAULT_BASE_URL.
 */
package com.bytedance.bpea.net3rd.impl

import com.bytedance.bpea.net3rd.api.I3rdBuilder
import com.bytedance.bpea.net3rd.api.I3rdRetrofit
import com.bytedance.bpea.net3rd.api.I3rdRetrofitFactory

/**
 * [I3rdRetrofitFactory]接口的默认实现，简单封装了TTNet的Retrofit的构造器的使用
 */
internal class Default3rdRetrofitFactory : I3rdRetrofitFactory {

    override fun create(): I3rdRetrofit {
        return Default3rdBuilder().build()
    }

    override fun create(baseUrl: String): I3rdRetrofit {
        return Default3rdBuilder(baseUrl).build()
    }

    override fun createBuilder(): I3rdBuilder {
        return Default3rdBuilder()
    }

    override fun createBuilder(baseUrl: String): I3rdBuilder {
        return Default3rdBuilder(baseUrl)
    }
}

/*
 * Gates service creation: create throws BPEANetVerifyException for any interface lacking
 * @ThirdPartyNetworkAPI and passes only annotated interfaces on to the subclass's realCreate, so
 * subclasses need not repeat the check.
 */
package com.bytedance.bpea.net3rd.impl

import com.bytedance.bpea.net3rd.annotations.ThirdPartyNetworkAPI
import com.bytedance.bpea.net3rd.api.I3rdRetrofit

/**
 * 第三方网络库的基类
 */
internal abstract class Base3rdRetrofit : I3rdRetrofit {

    override fun <T> create(service: Class<T>): T {
        if (service.getAnnotation(ThirdPartyNetworkAPI::class.java) === null) {
            throw BPEANetVerifyException("The interface of the third-party network must be marked with the @ThirdPartyNetworkAPI annotation")
        }
        return realCreate(service)
    }

    /**
     * 子类继承这个方法，真正去实现实例的创建
     */
    abstract fun <T> realCreate(service: Class<T>): T
}

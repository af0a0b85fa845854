package com.bytedance.privacy.dispatch.api.intercept

import com.bytedance.helios.network.api.event.NetworkApiEvent

/**
 * Takes the result so far and returns one. If networkType is omitted it defaults to NONE, and
 * event defaults to null.
 */
interface IRequestInterceptor{

    /**
     *  request intercept 入口
     *  @param interceptResult: 当前的拦截结果
     *  @param sourceUrl: 原始 url
     *  @param finalUrl: 重定向完成后的 url
     *  @param requestHeaders：原始 request header 不可修改
     *  @param domainList：域名列表
     *  @param networkType: 网络类型
     *  @param event: 请求事件
     *
     * @return InterceptResult 拦截结果
     *
     * */
    fun onRequestIntercept(
        interceptResult: InterceptResult?,
        sourceUrl: String,
        finalUrl: String,
        requestHeaders: Map<String, String>?,
        domainList: List<String>?,
        networkType: NetWorkTypeEnum = NetWorkTypeEnum.NONE,
        event: NetworkApiEvent? = null
    ): InterceptResult?
}

package com.bytedance.vega.ug.attribute.api

import com.appsflyer.deeplink.DeepLinkResult
import com.bytedance.vega.ug.attribute.helper.AttributeType

/**
 * IAttributeDepender
 *
 * Attribute SDK会通过此接口给UG层传递一些信息
 */
interface IAttributeDepender {

    /**
     * Attribute匹配成功的时候会触发此回调，用来在获取到实际的schema之后进行跳转。
     *
     * @param deepLink 当媒体归因的时候会返回的deepLink
     * @param deepLinkSub1 当媒体归因的时候会返回的deepLinkSub1
     * @param mediaSource 媒体信息
     * @param sourceType 归因来源类型
     */
    fun handleRetrievedSchema(
        deepLink: String,
        deepLinkSub1: String? = null,
        mediaSource: String? = null,
        sourceType: AttributeType
    )

    /**
     * 当 AppsFlyer 获取到 DeepLink 的时候会触发此回调
     */
    fun onAFUDLDeepLinking(deepLinkResult: DeepLinkResult) {}

    /**
     * 获取 conversionData 成功的时候
     * @param conversionData 从归因中获取到的数据
     */
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {}

    /**
     * 统计 conversionData 错误的时候
     */
    fun onConversionDataFail(error: String?) {}

    /**
     * 通过 AppsFlyer 获取到DeepLink后监听回调
     */
    fun onAppOpenAttribution(data: MutableMap<String, String>?) {}

    /**
     * 当无法获取到归因通路参数的时候进行统计
     * 若此过程AppsFlyer发生失败，会通过此回调返回一些错误信息
     */
    fun onAttributionFailure(error: String?) {}

    /**
     * 返回距首次打开应用的时间差
     */
    fun durationSinceFirstLaunch(): Long? { return null }
}

package com.bytedance.vega.ug.attribute.helper

/**
 * AF 媒体渠道归因回调的类型
 */
enum class AttributeType {
    /**
     * onConversionData 返回的深度链接
     */
    ON_CONVERSION_DATA,

    /**
     * AF UDL 返回的深度链接
     */
    RESOLVE_DEEPLINK,

    /**
     * 主动查询 FB 的延迟链接
     */
    FB_DEFERRED_APP_LINK,

    /**
     * onAppOpenAttribution 返回的媒体渠道数据
     */
    ON_APP_OPEN_ATTRIBUTION,

    /**
     * 服务端返回的媒体渠道数据
     */
    ON_SERVER_CONVERSION_DATA,

    /**
     * 表示已经执行了 deep link 的行为
     */
    HANDLE_DEEPLINK,
}

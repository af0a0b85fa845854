package com.bytedance.pumbaa.hybrid.monitor.jsb

/**
 * Keys and fixed values for the report body sent under MONITOR_LOG_TYPE_JSB_INVOKE. The values are
 * the field names the receiving side sees, so renaming a constant is fine but changing a string
 * changes the report format. OPPORTUNITY_RETURN and OPPORTUNITY_CALLBACK are the only values
 * written under KEY_REPORT_OPPORTUNITY, and KEY_RELATIVE_TYPE_H5 must match the exact string
 * compared in generateParams.
 */
object Constants {

    /**
     * url
     */
    const val KEY_URL = "url"

    /**
     * url 的 path 段
     */
    const val KEY_PATH = "path"

    /**
     * relative view
     */
    const val KEY_RELATIVE_VIEW = "relativeView"

    /**
     * 相对的view类型
     */
    const val KEY_RELATIVE_TYPE = "relativeViewType"

    /**
     * 相对的view类型 - H5
     */
    const val KEY_RELATIVE_TYPE_H5 = "H5"

    /**
     * 相对的view类型 - LYNX
     */
    const val KEY_RELATIVE_TYPE_LYNX = "LYNX"

    /**
     * 相对的view的view tree
     */
    const val KEY_RELATIVE_VIEW_HIERARCHY = "relativeViewHierarchy"

    /**
     * 容器名称
     */
    const val KEY_CONTAINER_NAME = "containerName"

    /**
     * 容器类型
     */
    const val KEY_CONTAINER_TYPE = "containerType"

    /**
     * 容器类型 - Activity
     */
    const val KEY_CONTAINER_TYPE_ACTIVITY = "Activity"

    /**
     *JSI 命名空间
     */
    const val KEY_JSI_NAMESPACE = "JSINameSpace"

    /**
     *JSI 对象名称
     */
    const val KEY_JSI_MODULE_NAME = "JSIModuleName"

    /**
     *JSI 方法名称
     */
    const val KEY_JSI_METHOD_NAME = "JSIMethodName"

    /**
     *JSI 方法签名
     */
    const val KEY_JSI_METHOD_DESC = "JSIMethodDescriptor"

    /**
     * JSB 命名空间
     */
    const val KEY_JSB_NAMESPACE = "JSBNameSpace"

    /**
     * JSB 名
     */
    const val KEY_JSB_NAME = "JSBName"

    /**
     * JSB 是否异步
     */
    const val KEY_IS_ASYNC = "isAsync"

    /**
     * JSB 上报时机
     */
    const val KEY_REPORT_OPPORTUNITY = "report_opportunity"

    /**
     * JSB 客户端返回
     */
    const val OPPORTUNITY_RETURN = "RETURN"

    /**
     * JSB 客户端主动回调
     */
    const val OPPORTUNITY_CALLBACK = "CALLBACK"

    /**
     * JSB 调用入参
     */
    const val KEY_INVOKE_PARAMS = "invokeParams"

    /**
     * JSB 调用返回
     */
    const val KEY_INVOKE_RESULT = "invokeResult"

    /**
     * 从桥入参或返回值中, 提取到的链路跟踪 ID
     */
    const val KEY_DATAFLOW_ID_PARAMS = "dataflowIdParams"

    // Log Type

    /**
     * jsb 调用
     */
    const val MONITOR_LOG_TYPE_JSB_INVOKE = "hybrid_security_monitor_jsbInvoke"

}

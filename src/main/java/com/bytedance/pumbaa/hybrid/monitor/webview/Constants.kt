/*
 * Collects the JSON field names, fixed values and log type used by the WebView and navigation
 * reports. Keys such as url, path, containerName and dataflowId match the literal names
 * JSInjectionMonitorUtils writes, so the two kinds of report share field names.
 */
package com.bytedance.pumbaa.hybrid.monitor.webview

internal object Constants {
    const val KEY_URL = "url"
    const val KEY_SCHEME = "scheme"
    const val KEY_PATH = "path"
    const val KEY_QUERY = "query"
    const val KEY_CALLER = "caller"
    const val KEY_CALLEE = "callee"
    const val KEY_CALLER_COMPONENT = "callerComponent"
    const val KEY_CALLING_POINT = "callingPoint"
    const val KEY_CONTAINER_TYPE = "containerType"
    const val KEY_CONTAINER_NAME = "containerName"
    /**
     * A value rather than a key: the default containerType used when no landing info is available.
     */
    const val KEY_CONTAINER_TYPE_ACTIVITY = "Activity"
    const val KEY_DATAFLOW_ID = "dataflowId"

    const val KEY_RELATIVE_TYPE = "relativeViewType"
    const val KEY_RELATIVE_VIEW = "relativeView"
    const val KEY_RELATIVE_TYPE_H5 = "H5"
    const val KEY_RELATIVE_TYPE_LYNX = "LYNX"

    const val KEY_SESSION_ID = "sessionId"
    const val KEY_JUMP_TIMES = "jumpTimes"

    const val KEY_RELATIVE_VIEW_HIERARCHY = "relativeViewHierarchy"
    const val KEY_ISOLATE_CONTAINER = "isolateContainer"

    const val MONITOR_LOG_TYPE_NAVIGATION = "hybrid_security_monitor_navigationStart"
}

/*
 * Holds one monitoring data point: a tag plus three JSON objects for categories, metrics and
 * extras, each starting empty.
 */
package com.bytedance.helios.network.api.event

import org.json.JSONObject

data class APMEvent(
    // 打点的tag标签
    var tag: String = "",
    // 自定义分类
    var categories: JSONObject = JSONObject(),
    // 自定义指标
    var metrics: JSONObject = JSONObject(),
    // 自定义字段
    var extras: JSONObject = JSONObject()
)

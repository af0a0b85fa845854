package com.bytedance.pumbaa.core.event.config

import com.google.gson.annotations.SerializedName

/**
 * 聚合上报配置
 * @param maxStorageLimit 存储容量
 */
data class AggregatedReportConfig(
    @SerializedName("max_storage_limit")
    val maxStorageLimit: Int
)

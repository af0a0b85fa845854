/*
 * Holds an enabled flag, false by default, and three DataOperationStrategy values read from
 * cookie_strategy, query_strategy and header_strategy.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Only the query strategy is built with an argument, a set of eight strings.
 */
data class NetworkDataConfig(
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("cookie_strategy")
    val cookieStrategy: DataOperationStrategy = DataOperationStrategy(),
    @SerializedName("query_strategy")
    val queryStrategy: DataOperationStrategy =  DataOperationStrategy(
        setOf("clientudid", "install_id", "google_aid", "cdid", "openudid", "sim_serial_number", "udid", "uid")
    ),
    @SerializedName("header_strategy")
    val headerStrategy: DataOperationStrategy =  DataOperationStrategy()
)

package com.jalnemex.core.config

import com.google.gson.annotations.SerializedName

/**
 * Hosts and paths of one kind of traffic, with the dataflow id (or type label) it is sent under.
 */
data class NetConfig(
    @SerializedName("hosts") val hosts: List<String> = emptyList(),
    @SerializedName("paths") val paths: List<String> = emptyList(),
    @SerializedName("dataflow_id") val dataflowId: String = "",
)

/** The network config applied at boot: the main entry, a fallback and further entries. */
data class AgConfig(
    @SerializedName("ag") val ag: NetConfig = NetConfig(),
    @SerializedName("fallback") val fallback: NetConfig = NetConfig(),
    @SerializedName("list") val list: List<NetConfig> = emptyList(),
)

/** What the network channel reads when it starts. */
data class BootConfig(
    @SerializedName("ag_config") val agConfig: AgConfig = AgConfig(),
    @SerializedName("net_configs") val netConfigs: List<NetConfig> = emptyList(),
    @SerializedName("third_party_fallback_dfid") val thirdPartyFallbackDFID: String? = null,
)

/** Where TTKOrbu gets the current boot config from. */
interface IConfigCenter {
    fun updateConfig(): BootConfig
}

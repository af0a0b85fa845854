/*
 * Holds the ordered name lists, fallback identity and LRU size that NetworkDomainRecognize uses;
 * the Gson names let it be parsed from JSON, and the defaults apply when no config is given.
 */
package com.bytedance.helios.network.pipeline.recognize

import com.google.gson.annotations.SerializedName

data class DomainRecognizeConfig(
    @SerializedName("list")
    val list: List<ConfigItem> = listOf(
        ConfigItem("tt_first_full_domain_list", NetworkDomainRecognize.TT_1ST),
        ConfigItem("bd_first_full_domain_list", NetworkDomainRecognize.BD_1ST),
        ConfigItem("tt_first_second_level_domain_list", NetworkDomainRecognize.TT_1ST),
        ConfigItem("bd_first_second_level_domain_list", NetworkDomainRecognize.BD_1ST),
    ),
    @SerializedName("defaultValue")
    val defaultValue: String = NetworkDomainRecognize.BD_3RD,

    @SerializedName("cache_size")
    val cacheSize: Int = 100
)

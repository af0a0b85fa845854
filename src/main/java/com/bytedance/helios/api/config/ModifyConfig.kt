/*
 * Pairs a name with a RangeConf and a ModifyConf under keys name, range_conf and modify_conf.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

data class ModifyConfig(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("range_conf")
    val rangeConf: RangeConf = RangeConf(),
    @SerializedName("modify_conf")
    val modifyConf: ModifyConf = ModifyConf()
)

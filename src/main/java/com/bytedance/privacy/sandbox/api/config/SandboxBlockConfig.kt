/*
 * Holds the sandbox block settings that Gson maps from JSON keys. Because every parameter has a
 * default, Kotlin also generates a no-argument constructor, so a key missing from the JSON keeps
 * its default value.
 */
package com.bytedance.privacy.sandbox.api.config

import com.google.gson.annotations.SerializedName
import com.jalnemex.core.init.HardBlockConfig

data class SandboxBlockConfig(
    //隐私沙盒规则的实验组或者对照组
    @SerializedName("sandbox_rules_experiment_group")
    val rulesExperimentGroup: String = "",
    //是否允许使用旧版本的沙盒规则
    @SerializedName("sandbox_older_rules_version_enable")
    val olderRulesVersionEnable: Boolean = false,
    //拉取沙盒规则的延迟秒数
    @SerializedName("sandbox_fetch_rules_delay_seconds")
    val fetchRulesDelaySeconds: Int = 10,
    //本地防御配置
    @SerializedName("sandbox_hard_block_config")
    val hardBlockConfig: HardBlockConfig? = null
)

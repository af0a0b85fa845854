/*
 * Holds a settings object that Gson reads from the "config" key, and offers two ways to read it.
 * getConfig picks a source: the bridge cache when SettingsObtainer.bridgeSettingsCacheOpt is set,
 * otherwise the JSON stored in the key-value storage under the class's fully qualified name. When
 * nothing is stored or any Throwable is thrown, getConfig falls back to the result of create() on
 * a new instance. getConfig_2 returns only the inner settings, and it parses the built-in
 * DEFAULT_PUMBAA_CONFIG JSON when the storage has no entry.
 */
package com.bytedance.lvpro.ttp.pumbaa

import com.bytedance.lvpro.ttp.config.IConfig
import com.bytedance.lvpro.ttp.config.SettingsObtainer
import com.bytedance.lvpro.ttp.helper.toObject
import com.bytedance.privacy.basics.gson
import com.bytedance.privacy.pumbaa.adapter.api.settings.PumbaaSettings
import com.google.gson.annotations.SerializedName

data class CapCutPumbaaConfig(
    @SerializedName("config")
    var pumbaaConfig: PumbaaSettings = PumbaaSettings()
) : IConfig<CapCutPumbaaConfig> {

    companion object {

    /**
     * Any Throwable from the bridge lookup, the storage read or parsing is caught and replaced by
     * the default from create(), which is asserted non-null both here and in the catch.
     */
    fun getConfig(): CapCutPumbaaConfig {
        return try {
            if (SettingsObtainer.bridgeSettingsCacheOpt) {
                SettingsObtainer.getBridgeSettingsOpt(CapCutPumbaaConfig::class.java)
            } else {
                val json = SettingsObtainer.kvStorage.getString(
                    CapCutPumbaaConfig::class.java.name,
                    null
                )
                json?.let {
                    json.toObject(CapCutPumbaaConfig::class.java)
                } ?: CapCutPumbaaConfig::class.java.newInstance().create()!!
            }
        } catch (t: Throwable) {
            CapCutPumbaaConfig::class.java.newInstance().create()!!
        }
    }

    fun getConfig_2(): PumbaaSettings {
        val pumbaaConfig = SettingsObtainer.kvStorage.getString(
            CapCutPumbaaConfig::class.java.name,
            null
        )
        // Only the storage entry decides this branch, so even when the bridge cache option is on,
        // a missing storage entry gives the built-in defaults rather than the bridge value.
        return if (pumbaaConfig == null) {
            val defaultConfig =
                DEFAULT_PUMBAA_CONFIG
            gson.fromJson(
                defaultConfig,
                PumbaaSettings::class.java
            )
        } else {
            getConfig().pumbaaConfig
        }
    }

    /**
     * Parsed with the shared gson instance on each getConfig_2 call that finds no stored entry;
     * its keys must match the serialized field names of the settings class for Gson to fill them.
     */
    private val DEFAULT_PUMBAA_CONFIG = """
        {
            "network_monitor_config": {
                "version": "64",
                "enabled": true,
                "network_config": {
                    "stack_config": {
                        "cache_config": {
                            "max_store_size": 1
                        }
                    },
                    "cost_time_sample_rate": 0.01,
                    "attribution_inventory_config": {
                        "sample": 0.0002,
                        "stack_sample": 0.0005,
                        "enabled": false
                    },
                    "enabled": true,
                    "report_block_list": [
                        "Cookie",
                        "cookie",
                        "req_body_content",
                        "url",
                        "headers",
                        "res_headers",
                        "content",
                        "res_content",
                        "method",
                        "call_time",
                        "json_body",
                        "content_type",
                        "content_sub_type",
                        "res_content",
                        "res_header_keys",
                        "res_content_type",
                        "res_content_sub_type",
                        "map_content",
                        "json_object_content",
                        "redirect_headers_keys",
                        "redirect_res_headers_keys",
                        "cookie_keys",
                        "query_keys",
                        "header_keys"
                    ],
                    "inventory_config": {
                        "sample": 0.0002,
                        "stack_sample": 0.0005,
                        "enabled": true
                    }
                }
            }
        }
    """.trimIndent()
    }

}

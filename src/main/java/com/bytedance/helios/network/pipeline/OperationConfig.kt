/*
 * Holds add, replace and remove operations read from JSON and lets several such configs be
 * combined into one. parse reads each section, keeping only string entries for add and remove. In
 * replace, "$device_id" and "$install_id" values are swapped for the current ids when those ids
 * are non-blank. merge folds another config into this one.
 */
package com.bytedance.helios.network.pipeline

import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.service.ReplaceConfig
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

data class OperationConfig(
    @SerializedName("add")
    var add: MutableMap<String, String> = mutableMapOf(),
    @SerializedName("replace")
    var replace: MutableMap<String, ReplaceConfig> = mutableMapOf(),
    @SerializedName("remove")
    var remove: MutableList<String> = mutableListOf()
) {
    companion object {
        fun parse(jsonElement: JsonElement?): OperationConfig? {
            // A null element gives a null config; the element is otherwise expected to be a JSON
            // object.
            jsonElement ?: return null
            val config = OperationConfig()
            val obj = jsonElement.asJsonObject
            obj["add"]?.asJsonObject?.entrySet()?.forEach {
                // Non-string values in add, such as numbers, objects or JSON null, are skipped.
                if (it.value.isJsonPrimitive && (it.value as JsonPrimitive).isString) {
                    config.add[it.key] = it.value.asString
                }
            }
            obj["replace"]?.asJsonObject?.entrySet()?.forEach {
                val item = it.value.asJsonObject
                // Each replace entry is expected to be an object holding both a "value" string and
                // a "target" string.
                val replaceConfig = ReplaceConfig(item["value"].asString, item["target"].asString)
                // "$device_id" / "$install_id" are replaced by the current ids when available
                if (replaceConfig.value.startsWith("$")) {
                    // With an install id of "42", "$install_id" becomes "42"; with a null or blank
                    // id, the value stays "$install_id".
                    when (replaceConfig.value.substring(1, replaceConfig.value.length)) {
                        "device_id" -> NetworkComponent.commonProxy?.deviceIdGetter?.invoke()
                            ?.let { did ->
                                if (did.isNotBlank()) {
                                    replaceConfig.value = did
                                }
                            }
                        "install_id" -> NetworkComponent.commonProxy?.installIdGetter?.invoke()
                            ?.let { iid ->
                                if (iid.isNotBlank()) {
                                    replaceConfig.value = iid
                                }
                            }
                    }
                }
                config.replace[it.key] = replaceConfig
            }
            obj["remove"]?.asJsonArray?.forEach {
                if (it.isJsonPrimitive && (it as JsonPrimitive).isString) {
                    config.remove.add(it.asString)
                }
            }
            return config
        }
    }

    /**
     * A null other does nothing. Keys from other overwrite equal keys in add and replace, while
     * remove entries are appended, so duplicates are kept.
     */
    fun merge(other: OperationConfig?) {
        other ?: return
        add.putAll(other.add)
        replace.putAll(other.replace)
        remove.addAll(other.remove)
    }
}

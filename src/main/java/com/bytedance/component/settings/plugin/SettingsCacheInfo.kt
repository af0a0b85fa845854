/*
 * Holds the settings items that were collected together with three sets of storage-info strings.
 * The SerializedName values fix the JSON field names, and every field defaults to an empty
 * collection.
 */
package com.bytedance.component.settings.plugin

import com.google.gson.annotations.SerializedName

data class SettingsCacheInfo(@SerializedName("settings") val settings: List<SettingItemBean> = listOf(),
                             @SerializedName("local_settings_storage_info") val localSettingsStorageInfo: Set<String> = emptySet(),
                             @SerializedName("server_settings_storage_info") val serverSettingsStorageInfo: Set<String> = emptySet(),
                             @SerializedName("local_clients_storage_info") val localClientsStorageInfo: Set<String> = emptySet())

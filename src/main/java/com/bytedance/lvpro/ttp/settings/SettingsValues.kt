/*
 * Holds one settings snapshot: app settings, user settings and a token, plus whether it came from
 * the server. Nullable raw fields are hidden behind getters that return empty defaults instead of
 * null.
 */
package com.bytedance.lvpro.ttp.settings

import org.json.JSONObject

data class SettingsValues(private val rawAppSettings: JSONObject?,
                          private val rawUserSettings: JSONObject?,
                          private val rawToken: String?,
                          @get:JvmName("isFromServer") val fromServer: Boolean = true) {
    val appSettings: JSONObject
        get() = rawAppSettings ?: JSONObject()

    val userSettings: JSONObject
        get() = rawUserSettings ?: JSONObject()

    val token: String
        get() = rawToken ?: ""

    /**
     * Prints the raw fields, so a missing value shows as null rather than as an empty default.
     */
    override fun toString(): String {
        return "SettingsValues(appSettings=" + rawAppSettings + ", userSettings=" + rawUserSettings +
            ", token=" + rawToken + ", fromServer=" + fromServer + ")"
    }
}

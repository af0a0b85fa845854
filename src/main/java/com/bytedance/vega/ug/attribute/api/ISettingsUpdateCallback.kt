/*
 * Receives settings updates as JSON. The companion holds shared key strings.
 */
package com.bytedance.vega.ug.attribute.api

import org.json.JSONObject

interface ISettingsUpdateCallback {

    fun onSettingsUpdate(data: JSONObject)

    companion object {
        const val APP_SETTINGS = "app_settings"
        const val USER_SETTINGS = "user_settings"
        const val FROM_SERVER = "from_server"
        const val TOKEN = "token"
    }
}

/*
 * Answers a settings request from a bundled asset rather than a network call. It reads
 * settings.json, takes its data object, and wraps the settings and default objects in a response
 * that is marked successful and stamped with the current time.
 */
package com.bytedance.lvpro.ttp.settings

import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon
import com.bytedance.news.common.settings.api.RequestService
import com.bytedance.news.common.settings.api.Response
import com.bytedance.news.common.settings.api.SettingsData
import org.json.JSONObject

class RequestServiceImpl : RequestService {
    override fun request(): Response {
        val response = Response()
        response.success = true
        response.settingsTime = System.currentTimeMillis();
        val input = ModuleCommon.application.assets.open("settings.json")
        val json = JSONObject(String(input.use { it.readBytes() }, Charsets.UTF_8)).getJSONObject("data")
        val dataDefault = json.optJSONObject("default");
        // getJSONObject throws if settings is absent, while the optJSONObject call above yields
        // null for a missing default.
        val data = json.getJSONObject("settings")
        response.settingsData = SettingsData(data, dataDefault)
        response.ctxInfos = json.optString("ctx_infos")
        return response
    }

}

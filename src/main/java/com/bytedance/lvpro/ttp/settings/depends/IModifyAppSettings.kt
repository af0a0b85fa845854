/*
 * Declares a single transform from app settings plus data to resulting JSON.
 */
package com.bytedance.lvpro.ttp.settings.depends

import org.json.JSONObject

/**
 * 宿主可在应用设置前对 appSetting 做一步替换
 */
interface IModifyAppSettings {
  fun modifyAppSettingsField(appSetting:JSONObject, data:JSONObject):JSONObject
}

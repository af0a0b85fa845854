/*
 * Host hook that can switch mocking on and return original or mock settings JSON by ID.
 */
package com.bytedance.lvpro.ttp.settings.depends

import org.json.JSONObject

interface IMockSettings {
  fun mockEnable(): Boolean
  fun getOriginSetting(stringID: String): JSONObject?
  fun getMockSetting(stringID: String): JSONObject?
}

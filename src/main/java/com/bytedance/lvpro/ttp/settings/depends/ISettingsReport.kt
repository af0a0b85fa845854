/*
 * Event sink where each event carries an ID and optional string parameters.
 */
package com.bytedance.lvpro.ttp.settings.depends

/**
 * 用于上报事件
 */
interface ISettingsReport {
  public fun onEvent(eventId: String, paramsMap: Map<String, String>?)
}

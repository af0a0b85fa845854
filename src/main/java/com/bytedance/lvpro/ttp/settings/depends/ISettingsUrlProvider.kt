/*
 * Single-method hook through which the host supplies the settings endpoint string.
 */
package com.bytedance.lvpro.ttp.settings.depends

interface ISettingsUrlProvider {
  /**
   * 获取设置请求的 url
   */
  fun getRequestUrl(): String
}

/*
 * Services start from AppInfo and a proxy, init may throw IOException, and updateSettings
 * refreshes them later.
 */
package com.bytedance.pumbaa.base

import java.io.IOException

interface ICommonService<R, S, T> {
    @Throws(IOException::class)
    fun init(appInfo: AppInfo, proxy: R, settings: S? = null, callback: T? = null)

    fun updateSettings()
}

/*
 * Declares the SDK's entry points: init from a built UGSdkInitConfig, plus hooks for Application
 * lifecycle, app status and context updates.
 */
package com.bytedance.lv.ug.base

import android.app.Application
import com.bytedance.lv.ug.base.lifecycle.OnAppStatusListener

interface UGSdkInterface {
    fun getApp(): Application
    fun init(config: UGSdkInitConfig)
    fun registerAppLifecycle(app: Application)
    fun registerAppStatusListener(appStatusListener: OnAppStatusListener?)
    fun updateApplicationContext(app: Application)
}

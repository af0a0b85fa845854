/*
 * Keeps the app2app feature's process-wide switches, context and skip list in one object, set by
 * callers and read back through plain getters. init must run before getContext or getPackageName
 * return anything but null. Interceptor add and remove calls are handed unchanged to
 * InterceptorManager.
 */
package com.bytedance.pumbaa.app2app

import android.content.Context
import com.bytedance.pumbaa.app2app.interceptor.ActivityInterceptor
import com.bytedance.pumbaa.app2app.interceptor.InterceptorManager

object App2AppManager {

    private var enable: Boolean = false

    private var enableUploadValue: Boolean = false

    /**
     * The self-package filter and async upload switches default to on, while enable and value
     * upload default to off.
     */
    private var enableSelfPackageFilter = true

    private var enableAsyncUpload = true

    private var context: Context? = null

    private var skipDetailScheme: List<String>? = null

    /**
     * Internal, so other code in this module can read or overwrite it directly as well as through
     * getPackageName.
     */
    internal var packageName: String? = null

    fun init(context: Context) {
        // Keeping the application context rather than the given one avoids holding on to an
        // Activity for the object's lifetime.
        this.context = context.applicationContext
        this.packageName = context.packageName
    }

    fun getContext(): Context? {
        return context
    }

    fun getPackageName(): String? {
        return packageName
    }

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    fun setEnableSelfPackageFilter(enable: Boolean) {
        enableSelfPackageFilter = enable
    }

    fun setEnableUploadValue(enable: Boolean) {
        enableUploadValue = enable
    }

    fun isEnable(): Boolean {
        return enable
    }

    fun isSelfPackageFilterEnable(): Boolean {
        return enableSelfPackageFilter
    }

    fun isUploadValueEnable(): Boolean {
        return enableUploadValue
    }

    fun addActivityInterceptor(activityInterceptor: ActivityInterceptor) {
        InterceptorManager.addActivityInterceptor(activityInterceptor)
    }

    fun removeActivityInterceptor(activityInterceptor: ActivityInterceptor) {
        InterceptorManager.removeActivityInterceptor(activityInterceptor)
    }

    fun setSkipDetailSchemeList(list: List<String>?) {
        skipDetailScheme = list
    }

    fun isSkipDetailScheme(url: String?): Boolean {
        return if (url == null) {
            false
        } else skipDetailScheme?.contains(url) ?: false
    }

    fun setEnableAsyncUpload(enable: Boolean) {
        enableAsyncUpload = enable
    }

    fun isEnableAsyncUpload(): Boolean {
        return enableAsyncUpload
    }
}

package com.bytedance.pumbaa.app2app.interceptor

import android.content.Intent

/**
 * Checked in registration order by InterceptorManager; the first true skips the rest.
 */
interface ActivityInterceptor {

    /**
     * Raw activity data interceptor.
     *
     * @param intent App2App activity param data.
     *
     * @return true for interception of the event, otherwise false
     */
    fun intercept(intent: Intent): Boolean

}

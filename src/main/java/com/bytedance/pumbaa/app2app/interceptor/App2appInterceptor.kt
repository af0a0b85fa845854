package com.bytedance.pumbaa.app2app.interceptor

import com.bytedance.pumbaa.app2app.data.App2AppData

/**
 * appData is shared by all interceptors; FactEventInterceptor leaves its callSite set to null.
 */
interface App2appInterceptor {

    /**
     * App2App activity data interceptor.
     *
     * @param apiId app2app api id.
     * @param appData App2App activity param data.
     *
     * @return true for interception of the event, otherwise false
     */
    fun intercept(apiId: Int, appData: App2AppData): Boolean

}

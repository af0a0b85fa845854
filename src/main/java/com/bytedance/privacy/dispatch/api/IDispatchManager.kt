/*
 * Declares the dispatch SDK contract: setup from a DispatchConfig, an early hook that receives the
 * Application, add and remove of state observers, a server config update signal, and queries for
 * etag, region and flags.
 */
package com.bytedance.privacy.dispatch.api

import android.app.Application
import com.bytedance.privacy.basics.ISdkManager
import com.bytedance.privacy.dispatch.api.config.DispatchConfig
import com.bytedance.privacy.dispatch.api.state.IDispatchStateObserver

interface IDispatchManager: ISdkManager {
    fun initDispatch(config: DispatchConfig)

    fun preInitInAttachBaseContext(application: Application)

    fun onServerConfigUpdated()

    fun addDispatchStateObserver(observer: IDispatchStateObserver)

    fun removeDispatchStateObserver(observer: IDispatchStateObserver)

    fun getCurrentTncEtag(): String

    fun isUSTTP(): Boolean

    fun getRegionConfig(): String

    fun isBootState(): Boolean

}

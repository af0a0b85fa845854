package com.bytedance.pumbaa.network.adapter.api

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.base.IInitCallback

/**
 * Network monitoring and control of Pumbaa; started before TTNet so that its hooks see every
 * request.
 */
interface INetworkService : ICommonService<CommonProxy, () -> SettingsModel?, IInitCallback> {
    fun isInitialized(): Boolean
}

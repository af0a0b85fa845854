/*
 * Adds to the common service contract only the adding and removing of providers that attach the
 * host's context to recorded calls.
 */
package com.bytedance.pumbaa.inventory

import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService

/**
 * The sampled inventory of privacy API calls.
 */
interface IApiCallingService : ICommonService<CommonProxy, ApiCallingConfig, Void> {
    fun registerApiContextProvider(contextProvider: IApiContextProvider)

    fun unregisterApiContextProvider(contextProvider: IApiContextProvider)
}
